package com.seldevia.ci;

import com.seldevia.fc.client.IDfModule;

//--------------------------------------------------------------------------------
// Name: com.seldevia.ci.ICiManager
//--------------------------------------------------------------------------------

public interface ICiManager
    extends IDfModule
{
    //enums for the PROD and TEST categorization servers
    public int PROD_CIS_SERVER = 0;
    /**
     * Interface fields are implicitly public static final, so these match the explicitly declared
     * constants; they are the serverType values for getVersion.
     */
    public int TEST_CIS_SERVER = 1;

    //default CI acl information
    public static final String ACL_CI_DEFAULT    = "CI Default ACL"; //internal
    /**
     * Domain paired with ACL_CI_DEFAULT for the default ACL that ensureCiDefaultACL sets up.
     */
    public static final String ACL_CI_DOMAIN     = "dm_dbo"; //internal

    //CI role names
    public static final String ROLE_TAXANOMY_MANAGER   = "ci_taxonomy_manager_role";
    /**
     * Role names are plain strings and must match the roles as stored in the repository.
     */
    public static final String ROLE_CATEGORY_OWNER     = "ci_category_owner_role";


    /***************************************************
    * Gets the document processor interface
    *
    * @exception CiException
    * @return
    ***************************************************/
    public IDocProcessor getDocProcessor()
        throws CiException;


    /***************************************************
    * Gets the configuration manager interface
    *
    * @exception CiException
    * @return
    ***************************************************/
    public IConfigurationMgr getConfigurationMgr()
        throws CiException;




    /***************************************************
    * Gets the taxonomy manager interface
    *
    * @exception CiException
    * @return
    ***************************************************/
    public ITaxonomyMgr getTaxonomyMgr()
        throws CiException;




    /***************************************************
    * Gets the synchronizer interface
    *
    * @exception CiException
    * @return
    ***************************************************/
    public ISynchronizer getSynchronizer()
        throws CiException;

    /***************************************************
    * Determines whether CI capabilities are enabled at all
    *
    * @exception CiException
    * @return
    ***************************************************/
    public boolean isCiEnabled()
        throws CiException;

    /**
     * Separate from isCiEnabled; a repository can be one without the other.
     */
    public boolean isCiCapable()
                throws CiException;
    /***************************************************
    * Determines if automatic processing is enabled
    *
    * @exception CiException
    * @return
    ***************************************************/
    public boolean isCiAutoProcessingEnabled()
        throws CiException;

    /***************************************************
    * Configures a docbase for CI
    *
    * @param    String docbaseName
    * @param    String host
    * @param    String autoUser
    * @param    String manualUser
    ***************************************************/
    public void enableDocbase(String docbaseName,
                                    String host,
                                    String autoUser,
                                    String manualUser)
        throws CiException;

    /***************************************************
    * Updates the system user information
    ***************************************************/
    public void updateSystemUserInfo(String autoUser,
                                           String manualUser,
                                           String domain)
        throws CiException;

    /***************************************************
    * Ensures that the CI default ACL exists
    *
    * @exception CiException
    * @return void
    ***************************************************/
    public void ensureCiDefaultACL()
        throws CiException;

    /**
     * serverType is PROD_CIS_SERVER (0) or TEST_CIS_SERVER (1).
     */
    public String getVersion(int serverType)
        throws CiException;

    /**
     * Declares no checked exception, so it can be called from a finally block without a nested
     * try.
     */
    public void release();
}
