package com.seldevia.ci;

import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

//--------------------------------------------------------------------------------
// Name: com.seldevia.ci.IConfigurationMgr
//--------------------------------------------------------------------------------

public interface IConfigurationMgr
{

    /**
     * These throw CiException while the get* flags below throw DfException, so callers of both
     * need both catch clauses.
     */
    public boolean isCiEnabled()
        throws CiException;

    /**
     * Client enablement is reported separately from isCiEnabled.
     */
    public boolean isCiClientEnabled()
        throws CiException;

    /***************************************************
    * Determines if automatic processing is enabled
    *
    * @exception CiException
    * @return
    ***************************************************/
    public boolean isAutoProcessingEnabled()
        throws CiException;

    /***************************************************
    * Determines if manual processing is enabled
    *
    * @exception CiException
    * @return
    ***************************************************/
    public boolean isManualProcessingEnabled()
        throws CiException;

    /***************************************************
    * Determines whether assignment should result in linking
    * by default
    ***************************************************/
    public boolean getAssignAsLink()
        throws DfException;

    /***************************************************
    * Determines whether assignment should result in
    * meta-data attribute assignment by default
    ***************************************************/
    public boolean getAssignAsAttribute()
        throws DfException;

    /***************************************************
    * Should a workflow be used during manual assignment?
    *
    * @exception DfException
    * @return
    ***************************************************/
    public boolean getManualWorkflow()
        throws DfException;

    /***************************************************
    * Should a workflow be used during auto assignment?
    *
    * @exception DfException
    * @return
    ***************************************************/
    public boolean getAutoWorkflow()
        throws DfException;


    /***************************************************
    * Are only category owners allowed to suggest?
    *
    * @exception DfException
    * @return
    ***************************************************/
    public boolean getCategoryOwnerSuggest()
        throws DfException;

    /***************************************************
    * Gets the root category path in the repository
    *
    * @exception CiException
    * @return
    ***************************************************/
    public String getRootCategoryPath()
        throws CiException;

    /**
     * Admin paths are read from the configuration and may differ from
     * ICiConfig.DEF_ROOT_ADMIN_PATH.
     */
    public String getRootAdminPath()
        throws CiException;

    public String getClassesAdminPath()
        throws CiException;

    public String getDocsetsAdminPath()
        throws CiException;

    public String getRunsAdminPath()
        throws CiException;

    public String getConfigurationAdminPath()
        throws CiException;

    public String getXMLTaxonomiesAdminPath()
        throws CiException;

    /***************************************************
     * Indicates if the current user can suggest or not
     *
    ***************************************************/
    public boolean canSuggest();

    /***************************************************
     *  Gets the docbase user default name
     *
    ***************************************************/
    public String getAutoUser();

    /**
     * Like getAutoUser, this declares no checked exception.
     */
    public String getManualUser();

    /**
     * Unlike the string getters around it, this one can throw DfException.
     */
    public boolean getImpersonateOnAssignment()
        throws DfException;

    /**
     * Returns one of the ICiConfig.SYNC_MODE_* strings.
     */
    public String getSyncMode();

    /**
     * Production and development hosts are read separately.
     */
    public String getCiServerHostDev();

    public String getCiServerHostProd();

    /**
     * Object types for categories and taxonomies as stored in the configuration.
     */
    public String getCategoryObjectType();

    public String getTaxonomyObjectType();

    /***************************************************
     * Converts a numeric confidence level to a confidence string
     *
    ***************************************************/
    public String numToStrConfidence(int level);

    /***************************************************
     * Converts a string confidence level to a numeric confidence
     *
    ***************************************************/
    public int strToNumConfidence(String level);

    /***************************************************
    * Gets the docbase name
    ***************************************************/
    public String getDocbaseName();

    /***************************************************
    * Gets a session manager. This version of the
    * getSessionMgr does not attempt to authenticate with the docbase. The caller must
    * attempt to authenticate with the docbase by using one of the authenticate methods.
    *
    * @param    boolean cloned - indicates whether or not to return a clone of the session
    * @return IDfSessionManager
    ***************************************************/
    public IDfSessionManager getSessionMgr(boolean cloned);

}
