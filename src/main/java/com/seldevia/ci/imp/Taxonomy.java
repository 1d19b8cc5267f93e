package com.seldevia.ci.imp;

import com.seldevia.ci.CiRes;
import com.seldevia.ci.CiValidationException;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.fc.common.DfException;

/**
 *
 * <br>
 * Taxonomy is a businessobject class for taxonomy object.
 * <br>
 *
 */

public class Taxonomy extends Category implements ITaxonomy
{
    public static final String VERSION = "1.0";
    public static final String COPYRIGHT = "Copyright (C) Example Vendor, Inc., 2003";
    public static final String FEATURE_LIST = "bulk_load,subclassing";

	/**
	 * Overridden method to provide functionality for component
	 * initialization.
	 * @exception DfException
	 */
	protected void init() throws DfException 
	{
		super.init();
	}

    
    /**
     * Method to return the version of the component implementation.
     * @return version of the component implementation.
     */
    public String getVersion()
    {
        return VERSION;
    }
    
    /**
     * Method to return vendor specific version info.
     * @return a String representing vendor specific version info.
     */
    public String getVendorString()
    {
        return COPYRIGHT;
    }
    
    /**
     * This method helps determine if an implementation is compatible with another.
     * @param version an external version that this component claims 
     * compatibility with.
     * @return true, if the version specified is compatible 
     * with the version returned from getVersion().
     */
    public boolean isCompatible(String version)
    {
        // Only an exact, case-sensitive match with VERSION counts, so "1.0.0" is not compatible; a
        // null version throws NullPointerException.
        if(version.equals(VERSION))
        {            
            return true;                
        }
        else
        {            
            return false;       
        }
    }
    
    /**
     * This method reports to the caller if the component supports a 
     * particular feature, e.g. subclassing, bulk loading,etc.
     * @param feature the feature to be tested.
     * @return true, if the component supports the specified feature.
     */
    public boolean supportsFeature(String feature)
    {
    	 // Feature is looked up by substring search in the feature list
        if(FEATURE_LIST.indexOf(feature) < 0)
        {            
            return false;           
        }    
        // Any substring of FEATURE_LIST reaches here, so "load", "," or an empty string also
        // return true.
        return true;
    }

    public String getTaxonomyVersion() throws DfException
	{
			// The attribute name must stay the same as in setTaxonomyVersion.
			return getString( "taxonomy_version" );
	}
	
	public void setTaxonomyVersion( String taxonomyVersion ) throws DfException
	{
			setString( "taxonomy_version", taxonomyVersion );
	}

	public void validate() throws DfException, CiValidationException 
	{
		TaxonomyValidator validator = new TaxonomyValidator(this);

		// Valid objects return normally; otherwise every error code and description the validator
		// collected goes into one exception.
		if (!validator.checkIsValid())
		{
			throw new CiValidationException(
				CiRes.getString("CI.Error.ValidationFailed"),
				validator.getValidationErrorCodes(),
				validator.getValidationErrorDescriptions());
		}
	}
	
	/**
	 * Returns the docbase type name of a taxonomy.
	 */
	String getObjectType() 
	{
		// Package-private, so it is reachable only from this package.
		return "dm_taxonomy";
	}
}
