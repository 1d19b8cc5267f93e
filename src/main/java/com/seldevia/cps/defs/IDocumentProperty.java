/*
 * Serializable read-only view of one named property. Its type is string, int or date, and its
 * style is extracted or calculated.
 */
package com.seldevia.cps.defs;

public interface IDocumentProperty extends java.io.Serializable {

    /* ************************************************
     * constants
     * ************************************************/

    public static final int kiTypeString = 0;

    public static final int kiTypeInt    = 1;

    public static final int kiTypeDate    = 2;

    public static final int kiStyleExtracted        = 0;

    public static final int kiStyleCalculated       = 1;

    /**
     * Read from the resource bundle when the interface initializes. DocumentProperty rewrites "; "
     * in string values into this delimiter.
     */
    public static final String kstrRepeatingValueDelimiter = com.seldevia.cps.defs.CpsRes.getString("CPS.RepeatingValueDelimiter");

    public int dataType();

    public int style();

    public String propertyName();

    public int intValue();

    public String stringValue();
}
