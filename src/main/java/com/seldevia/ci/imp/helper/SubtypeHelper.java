package com.seldevia.ci.imp.helper;

import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.common.DfException;

import java.util.HashMap;

/**
 * Provides cached subtype checks for IDfTypes.
 */
public class
SubtypeHelper
{
    
    /**
     * Each cache maps a type name to whether that type derives from strRootType. The root type
     * itself is seeded as TRUE, so it never reaches isSubTypeOf.
     */
    private static HashMap  
    initializeCache( 
        String      strRootType 
    )
    {
        HashMap     oCache = new HashMap( 11 ); 
        
        oCache.put( strRootType, Boolean.TRUE );  
        
        return  oCache; 
    }   //  initializeCache()
	
	
    private SubtypeHelper()  
    {
    }   //  SubtypeHelper() 
	
	
	/**
	 * Returns a boolean value indicating if the passed type is a subtype of
	 * dm_taxonomy. 
	 * 
	 * @return true if the passed type is a subtype of dm_taxonomy, false otherwise. 
	 * @param oType IDfType, the type to be checked. 
	 */
	public static synchronized boolean
	isTaxonomy( 
		IDfType     oType 
	)
	throws DfException
	{
	    return  isFromRootType( "dm_taxonomy", mTaxonomyCache, oType ); 
	}	//  isTaxonomy()

	
	/**
	 * Returns a boolean value indicating if the passed type is a subtype of
	 * dm_category.
	 * 
	 * @return true if the passed type is a subtype of dm_category, false otherwise. 
	 * @param oType IDfType, the type to be checked. 
	 */
	public static synchronized boolean
	isCategory( 
		IDfType    oType 
	)
	throws DfException
	{
	    return  isFromRootType( "dm_category", mCategoryCache, oType );  
	}   //  isCategory()
	
	
    /**
     * The caller's class lock, taken through the synchronized public methods, is what guards the
     * plain HashMap. Answers are keyed by type name only and are kept for the life of the class,
     * so a cached result is never refreshed.
     */
    private static boolean  
    isFromRootType(
        String      strRootType, 
        HashMap     oCache, 
        IDfType     oType 
    )
    throws DfException
    {
        String  strType = oType.getName();  
        
        //  Already cached? 
        Boolean     oIsFromRootType = (Boolean) oCache.get( strType );   
        if ( oIsFromRootType == null )
        {
            //  Nope, derive the answer from the type and cache it.  
            oIsFromRootType = oType.isSubTypeOf( strRootType );  
            
            // Reached only after isSubTypeOf returned. If it throws DfException, nothing is cached
            // and the next call asks again.
            oCache.put( strType, oIsFromRootType ); 
        }   
        
        return  oIsFromRootType; 
    }   //  isFromRootType()


    private static HashMap mTaxonomyCache = SubtypeHelper.initializeCache( "dm_taxonomy" );  
    private static HashMap mCategoryCache = SubtypeHelper.initializeCache( "dm_category" ); 
    
} // SubtypeHelper
