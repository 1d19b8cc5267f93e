package com.seldevia.ci;

/**
 * The CiDefs contains any constants accessable from several other Documentum Classes within this package.
 */

public class CiDefs
{

    // system related constants
    public static final String LINE_SEPARATOR          = System.getProperty("line.separator");
    
    // Prefix of all Categorization Services items.
    public static final String CI_PREFIX               = "ci.";
    // Suffix separator of any CI part, attribute name
    // or attribute value.
    public static final String CI_SUFFIX_SEPARATOR     = ".";
    // Default delimiter for multi-vale attributes
    public static final String VALUE_SEPARATOR         = "; ";

}
