/*
 * Defines the CI configuration as a repository system object that is also a business object. Its
 * constants name the configuration type and object, queue events, admin folder names, default
 * users, paths and host, stored attribute names, sync mode values, host types, host-port delimiter
 * and default port. The accessors read and write enabled flags, assignment defaults, workflow and
 * suggest flags, paths, processing users, sync mode, server hosts and object types; all but
 * getPort declare DfException, and getHostName and getPort turn a host type into a host name and
 * port.
 */
package com.seldevia.ci;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

//--------------------------------------------------------------------------------
// Name: com.seldevia.ci.ICiConfig
//--------------------------------------------------------------------------------

public interface ICiConfig
    extends IDfSysObject, IDfBusinessObject
{
    /**
     * Fixed strings for the repository type and the object name of the configuration.
     */
    public static final String TYPE_CI_CONFIG = "dm_ci_config"; //river properties
    public static final String NAME_CI_CONFIG = "CI Configuration"; //river properties

    public static final String QUEUE_EVENT_AUTO_PROCESS     = "ci_auto_process";
    public static final String QUEUE_EVENT_MANUAL_PROCESS   = "ci_manual_process";

    //default folder names, used to create the CI folder structure in the system docbase
    public static final String ADMIN_DIR_CLASSES                = "Classes";
    /**
     * Of these folder names, only Classes, DocumentSets, Runs, Configuration and XMLTaxonomies
     * have path getters below, and those getters have no setters; only the root admin path can be
     * set.
     */
    public static final String ADMIN_DIR_DOCSETS                = "DocumentSets";
    public static final String ADMIN_DIR_RUNS                   = "Runs";
    public static final String ADMIN_DIR_CONFIGURATION          = "Configuration";
    public static final String ADMIN_DIR_XML_TAXONOMIES         = "XMLTaxonomies";
    public static final String ADMIN_DIR_TAXONOMY_SNAPSHOTS     = "TaxonomySnapshots";
    public static final String ADMIN_DIR_ATTRPROCESSING          = "AttributeProcessing";
    public static final String ADMIN_DIR_DOCSET_CONFIGURATION   = "DocsetConfiguration";
    public static final String ADMIN_DIR_METADATA_RULES         = "MetadataExtractionRules";

    public static final String USER_FILE            = "ci.dat";
    public static final String USER_FILE_FORMAT     = "binary"; //format of user file info

    /**
     * Defaults for the users kept in auto_user and manual_user; ICiManager.enableDocbase and
     * updateSystemUserInfo also take this auto and manual pair.
     */
    public static final String DEF_USER_MANUAL_PROC = "cismanpr";
    public static final String DEF_USER_AUTO_PROC   = "cisautpr";
    /**
     * Defaults for root_category_path and root_admin_path, both absolute paths starting with '/'.
     */
    public static final String DEF_ROOT_CATEGORY_PATH = "/Categories";
    public static final String DEF_ROOT_ADMIN_PATH  = "/System/Applications/CI";
    /**
     * Same value as HOST_TYPE_LOCAL.
     */
    public static final String DEF_CIS_HOST         = "localhost";

    /**
     * r_object_id matches the constant of the same name in IDocsetRun and IDocset.
     */
    public static final String ATTR_OBJECT_ID               = "r_object_id"; //internal
    public static final String ATTR_CI_ENABLED              = "ci_enabled"; //internal
    public static final String ATTR_CI_CLIENT_ENABLED       = "ci_client_enabled"; //internal
    public static final String ATTR_AUTO_PROC_ENABLED       = "auto_proc_enabled"; //internal
    public static final String ATTR_MANUAL_PROC_ENABLED     = "manual_proc_enabled"; //internal
    /**
     * Link and attribute assignment are two independent booleans, so both, one or neither can be
     * on; IDocProcessor methods also take assignAsAttribute per call.
     */
    public static final String ATTR_ASSIGN_AS_LINK          = "assign_as_link"; //internal
    public static final String ATTR_ASSIGN_AS_ATTRIBUTE     = "assign_as_attribute"; //internal
    public static final String ATTR_MANUAL_WORKFLOW         = "manual_workflow"; //internal
    public static final String ATTR_AUTO_WORKFLOW           = "auto_workflow"; //internal
    public static final String ATTR_CAT_OWNER_SUGGEST       = "cat_owner_suggest"; //internal
    public static final String ATTR_ROOT_CATEGORY_PATH      = "root_category_path"; //internal
    public static final String ATTR_ROOT_ADMIN_PATH         = "root_admin_path"; //internal
    public static final String ATTR_AUTO_USER               = "auto_user"; //internal, automatic processing user name
    public static final String ATTR_MANUAL_USER             = "manual_user"; //internal, manual processing user name
    public static final String ATTR_IMPERSONATE_ASSIGN      = "impersonate_assign"; //internal
    /**
     * The SYNC_MODE_* values below are the declared choices, but setSyncMode accepts any String.
     */
    public static final String ATTR_SYNC_MODE               = "sync_mode"; //internal
    /**
     * Production and development hosts are separate attributes; getHostName selects by host type,
     * LOCAL, DEV or PROD per its comment.
     */
    public static final String ATTR_CI_SERVER_HOST_PROD     = "ci_server_host_prod"; //internal
    public static final String ATTR_CI_SERVER_HOST_DEV      = "ci_server_host_dev"; //internal
    public static final String ATTR_CATEGORY_OBJECT_TYPE    = "category_object_type"; //internal
    public static final String ATTR_TAXONOMY_OBJECT_TYPE    = "taxonomy_object_type"; //internal

    public static final String SYNC_MODE_AUTO          = "auto"; //internal
    public static final String SYNC_MODE_ON_CHANGE     = "on_change";//internal
    public static final String SYNC_MODE_ON_PROCESS    = "on_process";//internal
    public static final String SYNC_MODE_ON_SCHEDULE   = "on_schedule";//internal
    public static final String SYNC_MODE_EXPLICIT      = "explicit";//internal

    /**
     * Same three strings as IDocProcessor's HOST_TYPE_* constants, so either set can be passed to
     * getHostName and getPort.
     */
    public static final String HOST_TYPE_LOCAL      = "localhost";
    public static final String HOST_TYPE_DEV             = "development";
    public static final String HOST_TYPE_PROD       = "production";

    /**
     * HOST_PORT_DELIM is the single character ":" and PORT_DEFAULT is 8079, an int like getPort's
     * return type.
     */
    public static final String HOST_PORT_DELIM = ":";
    public static final int PORT_DEFAULT = 8079;


    /**
     * ICiManager and IConfigurationMgr each expose isCiEnabled as well.
     */
    public boolean getCiEnabled() throws DfException;

    public void setCiEnabled(boolean ciEnabled) throws DfException;

    /**
     * A separate switch from ci_enabled; IConfigurationMgr reports it through isCiClientEnabled.
     */
    public boolean getCiClientEnabled() throws DfException ;

    public void setCiClientEnabled(boolean ciClientEnabled) throws DfException ;

    /**
     * Auto and manual processing each have their own flag, matching the two queue events and the
     * two processing users.
     */
    public boolean getAutoProcEnabled() throws DfException;

    public void setAutoProcEnabled(boolean autoProcEnabled) throws DfException;

    public boolean getManualProcEnabled() throws DfException;

    public void setManualProcEnabled(boolean manualProcEnabled) throws DfException;

    public boolean getAssignAsLink() throws DfException;

    public void setAssignAsLink(boolean assignAsLink) throws DfException;

    public boolean getAssignAsAttribute() throws DfException;

    public void setAssignAsAttribute(boolean assignAsAttribute) throws DfException;

    /***************************************************
    * Get/set whether workflow should be used for manual assignment
    ***************************************************/
    public boolean getManualWorkflow()
        throws DfException;

    public void setManualWorkflow(boolean manualWorkflow)
        throws DfException;

    /***************************************************
    * Get/set whether workflow should be used for auto assignment
    ***************************************************/
    public boolean getAutoWorkflow()
        throws DfException;

    public void setAutoWorkflow(boolean autoWorkflow)
        throws DfException;

    /***************************************************
    * Get/set whether only category owners are allowed to suggest
    ***************************************************/
    public boolean getCategoryOwnerSuggest()
        throws DfException;

    public void setCategoryOwnerSuggest(boolean suggest)
        throws DfException;

    /**
     * DEF_ROOT_CATEGORY_PATH is the declared default for this path.
     */
    public String getRootCategoryPath() throws DfException;

    public void setRootCategoryPath(String path) throws DfException;

    public String getRootAdminPath() throws DfException;

    public String getClassesAdminPath() throws DfException;

    public String getDocsetsAdminPath() throws DfException;

    public String getRunsAdminPath() throws DfException;

    public String getConfigurationAdminPath() throws DfException;

    public String getXMLTaxonomiesAdminPath() throws DfException;

    public void setRootAdminPath(String path) throws DfException;

    public String getAutoUser() throws DfException;

    public void setAutoUser(String user) throws DfException;

    public String getManualUser() throws DfException;

    public void setManualUser(String user) throws DfException;

    public boolean getImpersonateOnAssignment() throws DfException;

    public void setImpersonateOnAssignment(boolean impersonateOnAssignment) throws DfException ;

    /**
     * Returns the raw string; compare it with the SYNC_MODE_* constants.
     */
    public String getSyncMode()
        throws DfException;

    public void setSyncMode(String syncMode)
        throws DfException;

    /**
     * Development and production hosts each have their own getter and setter pair.
     */
    public String getCiServerHostDev()
        throws DfException;

    public void setCiServerHostDev(String host)
        throws DfException;

    public String getCiServerHostProd()
        throws DfException;

    public void setCiServerHostProd(String host)
        throws DfException;

    /**
     * Category and taxonomy object types are held as plain type-name strings.
     */
    public String getCategoryObjectType()
        throws DfException;

    public void setCategoryObjectType(String objectType)
        throws DfException;

    public String getTaxonomyObjectType()
        throws DfException;

    public void setTaxonomyObjectType(String objectType)
        throws DfException;

    /***************************************************
    * Gets the specified host information
    *
    * @param    String hostType, one of LOCAL, DEV, PROD
    ***************************************************/

    public String getHostName(String hostType)
        throws DfException, RuntimeException;

    /***************************************************
    * Gets the port of the specified host
    *
    * @param    String hostType
    ***************************************************/
    public int getPort(String hostType)
        throws RuntimeException;

}
