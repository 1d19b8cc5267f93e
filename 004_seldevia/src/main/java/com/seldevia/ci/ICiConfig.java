package com.seldevia.ci;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

/**
 * This is the CI docbase administration configuration document.  This record
 * specifies a number of configuration parameter that apply clients of the docbase.
 */
public interface ICiConfig
  extends IDfSysObject, IDfBusinessObject
{

    //----------- DCTM constants for the dm_ci_config object ------
      
    /**
     * value of the type attribute of a object of the dm_ci_config object type
     */
    public final static String TYPE_CI_CONFIG = "dm_ci_config";

    /**
     * value of the object_name attribute of the CI config object.
     */
    public final static String NAME_CI_CONFIG = "CI Configuration";

    /**
     * auto processing queue event name.
     */
    public final static String QUEUE_EVENT_AUTO_PROCESS = "ci_auto_process";

    /**
     * manual processing queue event name.
     */
    public final static String QUEUE_EVENT_MANUAL_PROCESS = "ci_manual_process";

    /**
     * path, relative to the ADMIN folder
     */
    public final static String ADMIN_DIR_CLASSES = "Classes";

    /**
     * path, relative to the ADMIN folder
     */
    public final static String ADMIN_DIR_DOCSETS = "DocumentSets";

    /**
     * path, relative to the ADMIN folder
     */
    public final static String ADMIN_DIR_RUNS = "Runs";

    /**
     * path, relative to the ADMIN folder
     */
    public final static String ADMIN_DIR_CONFIGURATION = "Configuration";

    /**
     * path, relative to the Configuration folder under the ADMIN folder
     */
    public final static String ADMIN_DIR_XML_TAXONOMIES = "XMLTaxonomies";

    /**
     * path, relative to the XMLTaxonomies folder under the ADMIN folder
     */
    public final static String ADMIN_DIR_ATTRPROCESSING = "AttributeProcessing";
    
    /**
     * file, relative to the Classes folder under the ADMIN folder
     */
    public final static String USER_FILE = "ci.dat";

    /**
     * format of the user file
     */
    public final static String USER_FILE_FORMAT = "binary";
    
	/**
    * default manual process user
    */
    public final static String DEF_USER_MANUAL_PROC  = "cismanpr";

    /**
    * default auto process user
    */
    public final static String DEF_USER_AUTO_PROC  = "cisautpr";

    /**
     * default root category path
     */
    public final static String DEF_ROOT_CATEGORY_PATH  = "/Categories";

    /**
     * default root admin path
     */
    public final static String DEF_ROOT_ADMIN_PATH = "/System/Applications/CI";
    
    /**
     * default ci server host
     */
    public final static String DEF_CIS_HOST = "localhost";
      
    //------------ DCTM attributes of the dm_ci_config object ------------

    /**
     * string attr: object_id
     */
    public final static String ATTR_OBJECT_ID = "r_object_id";

    /**
     * boolean attr: CI enabled
     */
    public final static String ATTR_CI_ENABLED = "ci_enabled";

    /**
     * boolean attr: Client CI enabled
     */
    public final static String ATTR_CI_CLIENT_ENABLED = "ci_client_enabled";

    /**
     * boolean attr: auto processing enabled attribute
     */
    public final static String ATTR_AUTO_PROC_ENABLED = "auto_proc_enabled";

    /**
     * boolean attr: manual processing enabled attribute
     */
    public final static String ATTR_MANUAL_PROC_ENABLED = "manual_proc_enabled";

    /**
     * boolean attr: representing if CI assigns documents as a link to category
     * folders.
     */
    public final static String ATTR_ASSIGN_AS_LINK = "assign_as_link";

    /**
     * boolean attr: representing if CI assigns documents as attribute values
     */
    public final static String ATTR_ASSIGN_AS_ATTRIBUTE = 
        "assign_as_attribute";

    /**
     * workflow template obj id attr
     */
    public final static String ATTR_MANUAL_WORKFLOW = "manual_workflow";
        
    /**
     * workflow template obj id attr
     */
    public final static String ATTR_AUTO_WORKFLOW   = "auto_workflow";
        
    /**
     * boolean attr: representing whether the category owner will get suggested
     * categories.
     */
    public final static String ATTR_CAT_OWNER_SUGGEST = "cat_owner_suggest";
    
    /**
     * string attr: representing the root category path
     */
    public final static String ATTR_ROOT_CATEGORY_PATH = 
        "root_category_path";

    /**
     * string attr: representing the root admin path
     */
    public final static String ATTR_ROOT_ADMIN_PATH = "root_admin_path";
    
    /**
     * string attr: representing the user used for auto CI operations
     */
    public final static String ATTR_AUTO_USER = "auto_user";
    
    /**
     * string attr: representing the user used for manual CI operations
     */
    public final static String ATTR_MANUAL_USER = "manual_user";

	/**
     * boolean attr: representing if assignment on resubmission for review
     * should be impersonated (set to false) or performed on behalf of
     * the user who first submitted the review request (set to true) 
     */
    public final static String ATTR_IMPERSONATE_ASSIGN = 
        "impersonate_assign";

	/**
     * string attr: representing the synchronization mode
     */
    public final static String ATTR_SYNC_MODE = "sync_mode";

	/**
     * string attr: representing the host that hosts CIS server
     */
	public final static String ATTR_CI_SERVER_HOST_PROD = 
	"ci_server_host_prod";

	/**
     * string attr: representing the host that hosts CIS server
     */
	public final static String ATTR_CI_SERVER_HOST_DEV = 
	"ci_server_host_dev";	

	/**
     * string attr: representing the object type (between folder, cabinet and
     * custom type) that the CI framework keeps the CI categories.
     */
	public final static String ATTR_CATEGORY_OBJECT_TYPE =
    	"category_object_type";
	
    /**
     * string attr: representing the object type (between folder, cabinet and
     * custom type) that the CI framework keeps the CI taxonomies.
     */
	public final static String ATTR_TAXONOMY_OBJECT_TYPE = 
    	"taxonomy_object_type";
   
	/**
     * Default CIS server port
     */
	public final static int PORT_DEFAULT = 8079;

	/**
     * Value for the 'sync_mode' of auto synchronization
     */
	public final static String SYNC_MODE_AUTO = "auto";

	/**
     * Value for a synchronization mode.
     */
	public final static String SYNC_MODE_ON_CHANGE = "on_change";

	/**
     * Value for a synchronization mode.
     */
	public final static String SYNC_MODE_ON_PROCESS = "on_process";

	/**
     * Value for a synchronization mode.
     */
	public final static String SYNC_MODE_ON_SCHEDULE = "on_schedule";

	/**
     * Value for a synchronization mode.
     */
	public final static String SYNC_MODE_EXPLICIT = "explicit";

	/**
     * Value to identify the local host.
     */
	public final static String HOST_TYPE_LOCAL = "localhost";
	
	/**
     * Value to identify the development host.
     */
	public final static String HOST_TYPE_DEV = "development";
	
	/**
     * Value to identify the production host.
     */
	public final static String HOST_TYPE_PROD = "production";
		
	/**
	 * Delimeter between host and port name.
	 */
	public final static String HOST_PORT_DELIM = ":";
	
	//------------ Getter/Setters ------------
    
    /**
     * returns true if content management is enabled in this docbase
     */
    boolean getCiEnabled()
      throws DfException;

    /**
     * setter for ATTR_CI_ENABLED
     */
    void setCiEnabled(boolean fEnabled)
      throws DfException;

    /**
     * getter for ATTR_CI_CLIENT_ENABLED
     */
    boolean getCiClientEnabled()
      throws DfException;

    /**
     * setter for fCiClientEnabled flag
     */
    void setCiClientEnabled(boolean fEnabled)
      throws DfException;

    /**
     * auto processing enabled getter
     */
    public boolean getAutoProcEnabled()
      throws DfException;

    /**
     * auto processing enabled setter
     */
    public void setAutoProcEnabled(boolean fAutoProcEnabled)
      throws DfException;

    /**
     * getter for ATTR_MANUAL_PROC_ENABLED
     */
    public boolean getManualProcEnabled()
      throws DfException;

   /**
    * setter for ATTR_MANUAL_PROC_ENABLED
    */
   public void setManualProcEnabled(boolean fManualProcEnabled)
     throws DfException;

    /**
     * getter for ATTR_ASSIGN_AS_LINK
     */
    public boolean getAssignAsLink()
      throws DfException;

    /**
     * setter for ATTR_ASSIGN_AS_LINK
     */
    public void setAssignAsLink(boolean fAssignAsLink)
      throws DfException;

    /**
     * getter for ATTR_ASSIGN_AS_ATTRIBUTE
     */
    public boolean getAssignAsAttribute()
      throws DfException;

    /**
     * setter for ATTR_ASSIGN_AS_ATTRIBUTE
     */
    public void setAssignAsAttribute(boolean fAssignAsAttribute)
      throws DfException;
    
    /**
     * getter for ATTR_MANUAL_WORKFLOW
     */
    public boolean getManualWorkflow()
      throws DfException;

    /**
     * setter for ATTR_MANUAL_WORKFLOW
     */
    public void setManualWorkflow(boolean fManualWorkflow)
      throws DfException;

    /**
     * getter for ATTR_AUTO_WORKFLOW
     */
    public boolean getAutoWorkflow()
      throws DfException;

    /**
     * setter for ATTR_AUTO_WORKFLOW
     */
    public void setAutoWorkflow(boolean fAutoWorkflow)
      throws DfException;
    
    /**
     * getter for ATTR_CAT_OWNER_SUGGEST
     */
    public boolean getCategoryOwnerSuggest()
      throws DfException;

    /**
     * setter for ATTR_CAT_OWNER_SUGGEST
     */
    public void setCategoryOwnerSuggest(boolean fCategoryOwnerSuggest)
      throws DfException;
    
    /**
     * get the root category path
     * 
     * @return the root category path
     * @exception DfException if an error occurs
     */
    public String getRootCategoryPath()
      throws DfException;

    /**
     * set the root category path
     * 
     * @param strPath the root category path
     * @exception DfException if an error occurs
     */
    public void setRootCategoryPath(String strPath)
      throws DfException;

    /**
     * get the root admin path
     * 
     * @return the root admin path
     * @exception DfException if an error occurs
     */
    public String getRootAdminPath()
      throws DfException;

    /** 
     * get the admin Classes folder path
     * @return the admin Classes folder path
     * @exception DfException if an error occurs
     */
    public String getClassesAdminPath()
      throws DfException;

    /** 
     * get the admin DocumentSets folder path 
     * 
     * @return the admin DocumentSets folder path
     * @exception DfException if an error occurs
     */
    public String getDocsetsAdminPath()
      throws DfException;

    /** 
     * get the admin Runs folder path 
     * 
     * @return the admin Runs folder path
     * @exception DfException if an error occurs
     */
    public String getRunsAdminPath()
      throws DfException;

    /** 
     * get the admin Configuration folder path 
     * 
     * @return the admin Configuration folder path
     * @exception DfException if an error occurs
     */
    public String getConfigurationAdminPath()
      throws DfException;

    /** 
     * get the admin XMLTaxonomies folder path 
     * 
     * @return the admin XMLTaxonomies folder path
     * @exception DfException if an error occurs
     */
    public String getXMLTaxonomiesAdminPath()
      throws DfException;

    /**
     * set the root admin path.
     * 
     * @param strPath The root path
     * @exception DfException if path cannot be set or set operation fails
     */
    public void setRootAdminPath(String strPath)
      throws DfException;

    /**
     * get the user name of the auto processing user
     * 
     * @return the user name
     * @exception DfException if an error occurs
     */
    public String getAutoUser()
      throws DfException;

    /**
     * set the user name of the auto processing user
     * 
     * @param strUser The user name
     * @exception DfException if an error occurs
     */
    public void setAutoUser(String strUser)
      throws DfException;
        
    /**
     * get the user name of the manual processing user
     * 
     * @return the user name
     * @exception DfException if an error occurs
     */
    public String getManualUser()
      throws DfException;
        
    /**
     * set the user name of the manual processing user
     * 
     * @param strUser the user name
     * @exception DfException if an error occurs
     */
    public void setManualUser(String strUser)
      throws DfException;
        
	/**
      * getter for ATTR_IMPERSONATE_ASSIGN
      */
    public boolean getImpersonateOnAssignment()
      throws DfException;
    
    /**
     * setter for ATTR_IMPERSONATE_ASSIGN
     */
    public void setImpersonateOnAssignment(boolean fImpersonate)
      throws DfException;    
	
	/**
     * Getter for ATTR_SYNC_MODE
     */
    public String getSyncMode()
      throws DfException;
        
	/**
     * Setter for ATTR_SYNC_MODE
     */
    public void setSyncMode(String strSyncMode)
      throws DfException;

	/**
     * getter for ATTR_CI_SERVER_HOST_DEV
     */
    public String getCiServerHostDev()
      throws DfException;

	/**
     * setter for ATTR_CI_SERVER_HOST_DEV
     */
    public void setCiServerHostDev(String strHost)
      throws DfException;

	/**
     * getter for ATTR_CI_SERVER_HOST_PROD
     */
    public String getCiServerHostProd()
      throws DfException;

	/**
     * setter for ATTR_CI_SERVER_HOST_PROD
     */
    public void setCiServerHostProd(String strHost)
      throws DfException;
	
	/**
     * get the category object type
     * 
     * @return the category object type
     * @exception DfException if an error occurs
     */
    public String getCategoryObjectType()
      throws DfException;

    /**
     * set the root category object type
     * 
     * @param strObjectType The category object type
     * @exception DfException if an error occurs
     */
    public void setCategoryObjectType(String strObjectType)
      throws DfException;

	/**
     * get the taxonomy object type
     * 
     * @return the taxonomy object type
     * @exception DfException if an error occurs
     */
    public String getTaxonomyObjectType()
      throws DfException;

    /**
     * set the root taxonomy object type
     * 
     * @param strObjectType The taxonomy object type
     * @exception DfException if an error occurs
     */
    public void setTaxonomyObjectType(String strObjectType)
      throws DfException;

	/**
     * Get the Host name
     */
    public String getHostName(String strHost)
		throws DfException, RuntimeException;

	/**
     * get the port
	 * @exception RuntimeException if no port is specified or found
     */
    public int getPort(String strHost)
		throws RuntimeException;

}
