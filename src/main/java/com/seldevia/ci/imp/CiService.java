package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiEvent;
import com.seldevia.ci.ICiEventListener;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.ICiSharedInfo;
import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.ISynchronizer;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.ci.imp.communication.CISClientManager;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.cis.service.command.Command;
import com.seldevia.cis.service.command.CommandFactory;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfType;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/**
 * The Class CiService.
 */
public class CiService extends DfService implements ICiService,ICiEventListener {

    /** The Constant VERSION. */
    public static final String VERSION = "1.0";

    /** The Constant COPYRIGHT. */
    public static final String COPYRIGHT = "Copyright (c) 1998-2009 Sample Vendor Ltd. All Rights Reserved.";

    /** The Constant FEATURE_LIST. */
    public static final String FEATURE_LIST = "";

    /** The Constant BASE_TYPE_CHANGE_CMD. */
    final static private String BASE_TYPE_CHANGE_CMD = "apply";

    /** The Constant BASE_TYPE_CHANGE_PARAMS. */
    private static final String BASE_TYPE_CHANGE_PARAMS = "NULL,ALLOW_BASE_TYPE_CHANGES,ALLOW_CHANGE_FLAG,B," ; //API arguments for enable/disable base type change

    /** The Constant ROLE_DESCR_TAXANOMY_MANAGER. */
    private static final String ROLE_DESCR_TAXANOMY_MANAGER = "Content Intelligence: Taxonomy Management Role";

    /** The Constant ROLE_DESCR_CATEGORY_OWNER. */
    private static final String ROLE_DESCR_CATEGORY_OWNER = "Content Intelligence: Category Owner Role";

    /** The Constant GROUP_CLASS_ROLE. */
    private static final String GROUP_CLASS_ROLE ="role";

    /** The Constant ACL_DESCR_CI_DEFAULT. */
    private static final String ACL_DESCR_CI_DEFAULT = "Content Intelligence Default ACL";

    /** The Constant ACL_DOMAIN_SYSTEM. */
    private static final String ACL_DOMAIN_SYSTEM = "dm_dbo";

    /** The Constant OBJ_TYPE_DOCUMENT. */
    private static final String OBJ_TYPE_DOCUMENT = "dm_document";

    /** The Constant USER_SUPERUSER. */
    private static final String USER_SUPERUSER = "superuser";

    /** The Constant RIGHTS_DOMAIN_OWNER. */
    private static final String RIGHTS_DOMAIN_OWNER = "dm_owner";

    /** The Constant RIGHTS_DOMAIN_WORLD. */
    private static final String RIGHTS_DOMAIN_WORLD = "dm_world";

    /** The Constant RIGHTS_DOMAIN_ADMINGROUP. */
    private static final String RIGHTS_DOMAIN_ADMINGROUP = "admingroup";

    /**
     * Null means no override. When set, the value is reapplied to every newly built CiSharedInfo.
     */
    private String m_forcedServerHost = null;

    private int m_forcedServerPort;

    /**
     * Instantiates a new ci service.
     */
    public CiService() {
    	// Each instance registers with the event coordinator and stays registered until
    	// cleanupResources().
    	DfLogger.registerResourceBundle(CiRes.getResourceBundle());
        CiEventCoordinator.access().registerListener(this);
    }

    public synchronized void initialize(String strDocbase) {
        // A null docbase always resets the state. The same docbase keeps the current state, while
        // a different one drops it and initializes lazily on the next call.
        if (strDocbase == null || !strDocbase.equals(mstrDocbase)) {
            switchDocbase(strDocbase);
        }
    }

    /* (non-Javadoc)
     * @see com.seldevia.fc.client.DfService#cleanupResources()
     */
    @Override
    public synchronized void cleanupResources() throws DfServiceException {
        CiEventCoordinator.access().unRegisterListener(this);
        super.cleanupResources();
    }

    /* (non-Javadoc)
     * @see com.seldevia.fc.client.DfService#getVersion()
     */
    public String getVersion() {
        return VERSION;
    }

    /* (non-Javadoc)
     * @see com.seldevia.fc.client.DfService#getVendorString()
     */
    public String getVendorString() {
        return COPYRIGHT;
    }

    /* (non-Javadoc)
     * @see com.seldevia.fc.client.DfService#isCompatible(java.lang.String)
     */
    public boolean isCompatible(String versionNum) {
        return VERSION.equals(versionNum);
    }

    /* (non-Javadoc)
     * @see com.seldevia.fc.client.DfService#supportsFeature(java.lang.String)
     */
    public boolean supportsFeature(String featureID) {
        return true;
    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#getDocProcessor()
     */
    public synchronized IDocProcessor getDocProcessor() throws CiException {
        checkConfiguration();
        return mCiSharedInfo.getDocProcessor();
    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#getConfigurationMgr()
     */
    public synchronized IConfigurationMgr getConfigurationMgr() throws CiException {
        checkConfiguration();
        return mCiSharedInfo.getConfigurationMgr();
    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#getTaxonomyMgr()
     */
    public synchronized ITaxonomyMgr getTaxonomyMgr() throws CiException{
    	checkConfiguration();
    	return mCiSharedInfo.getTaxonomyMgr();
    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#getSynchronizer()
     */
    public synchronized ISynchronizer getSynchronizer() throws CiException {
        checkConfiguration();
        return mCiSharedInfo.getSynchronizer();
    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#isCiEnabled()
     */
    public synchronized boolean isCiEnabled() throws CiException {

    	try {
    		checkConfiguration();
		} catch (CiException e) {
			// A configuration that cannot be loaded counts as "not enabled", which lets
			// enableDocbase set up a repository that has no configuration yet. Any other error is
			// rethrown wrapped.
			if (e.getErrorCode() == CiException.CI_E_CONFIG_LOAD)
			return false;

			throw new CiException(e);
		}
        return mCiSharedInfo.getConfigurationMgr().isCiEnabled();
    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#isCiAutoProcessingEnabled()
     */
    public synchronized boolean isCiAutoProcessingEnabled() throws CiException {

        // Short-circuits, so the configuration manager is used only after isCiEnabled has
        // initialized the shared info.
        return isCiEnabled() && mCiSharedInfo.getConfigurationMgr().isAutoProcessingEnabled();
    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#isCiCapable()
     */
    public synchronized boolean isCiCapable() throws CiException {

    	boolean fIsEnabled = false;
    	try {
				// All seven types must exist. Evaluation stops at the first missing one, and each
				// check opens and releases its own session.
				fIsEnabled =
				validateType("dm_ci_config") &&
				validateType("dm_taxonomy") &&
				validateType("dm_category") &&
				validateType("dm_category_class") &&
				validateType("dm_category_assign") &&
				validateType("dm_docset") &&
				validateType("dm_docset_run");
		} catch (DfException e) {
			throw new CiException(e);
		}
        return fIsEnabled;
    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#enableDocbase(java.lang.String, java.lang.String, java.lang.String, java.lang.String)
     */
    public synchronized void enableDocbase(String strCategoryPath, String strRootAdminPath, String strProdHost, String strDevHost)
    throws CiException{
    	IDfSession oSession = null;
    	try {
    			oSession = getSession();
    			IDfUser oUser = oSession.getUser(oSession.getLoginUserName());
    			// Only a superuser may enable a docbase.
    			if (!oUser.isSuperUser()) {
    				throw new CiException(
    			        CiException.CI_E_INSUFFICIENT_USER_RIGHTS,
    			        CiRes.getString("CI.Error.InsufficientUserRights",
    			          		oSession.getLoginUserName(),USER_SUPERUSER,"enableDocbase"));
    			}

    			Logger.logDebug(this, "Enable docbase: " + isCiEnabled());
    			// Defaults are written only when CI is not yet enabled. The docstatus table below
    			// is created on every call.
    			if (!isCiEnabled()) {
    				createDefaultParametersAndRightsInDocbase(strCategoryPath, strRootAdminPath, strProdHost,
    				strDevHost, oSession);
    			}

    			createDocstatusTable(oSession);
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			if (oSession != null)
				release(oSession);
		}

    	// Runs after the session is released, so the service loads the configuration that was just
    	// created.
    	checkConfiguration();
    }

	private void createDocstatusTable(IDfSession oSession) throws DfException {
		RegisteredTableCreator tableCreator = new RegisteredTableCreator(RIGHTS_DOMAIN_ADMINGROUP);
	    tableCreator.createDocstatusTable(oSession);

	}

    /**
     * Creates the default paramenters and rights in docbase.
     *
     * @param strCategoryPath the str category path
     * @param strRootAdminPath the str root admin path
     * @param strProdHost the str prod host
     * @param strDevHost the str dev host
     * @param oSession the o session
     * @throws CiException the ci exception
     */
    private void createDefaultParametersAndRightsInDocbase(String strCategoryPath,
            String strRootAdminPath, String strProdHost, String strDevHost,
            IDfSession oSession) throws CiException {
    	try {
    		Logger.logDebug(this, "create default parameters and rights for enable docbase");

    		// These fallback values match the defaults that CiConfig.init gives a new
    		// configuration.
    		if (strCategoryPath == null || strCategoryPath.length() == 0)
    		strCategoryPath = "/Categories";

    		if (strRootAdminPath == null || strRootAdminPath.length() == 0)
    		strRootAdminPath = "/System/Applications/CI";

    		if (strProdHost == null || strProdHost.length() == 0)
    		strProdHost = "localhost";
    		if (strDevHost == null || strDevHost.length() == 0)
    		strDevHost = "localhost";

    		// The order matters. Roles must exist before the ACL grants to them, and the ACL must
    		// exist before the types name it as their default.
    		createRoles(oSession);
    		IDfACL oACL = createACLs(oSession);
    		setAclForCiTypes(oSession);

    		// Folders come before the config, class and docset, which link into or look up
    		// "Configuration", "Classes" and "DocumentSets" under the admin root.
    		createFolderTree(oSession,  strCategoryPath, strRootAdminPath, oACL);

    		createConfig(oSession, strRootAdminPath, strCategoryPath, strProdHost, strDevHost);

    		createCategoryClass(oSession, strRootAdminPath, CiRes.getString("CI.Msg.DefaultCategoryClassName"),
    		CiRes.getString("CI.Msg.DefaultCategoryClassDescription"), "keywords");
    		// These names match the manual and auto users that CiConfig.init stores.
    		createUser(oSession, "cismanpr");
    		createUser(oSession, "cisautpr");

    		createDocset(oSession, CiRes.getString("CI.Msg.DefaultDocsetName"),
    		CiRes.getString("CI.Msg.DefaultDocsetDescription"), strRootAdminPath, false);

		} catch (DfException e) {
			throw new CiException(e);
		}

    }

    /**
     * Ensure ci default acl.
     * @throws CiException the ci exception
     */
    public synchronized void ensureCiDefaultACL() throws CiException {

    	IDfSession oSession = null;
    	try {
    			oSession = getSession();
    			// Moves every category that is not on "CI Default ACL" onto it.
    			setAclForAllCategories(oSession);
		} catch (CiException e) {
			throw e;
		} catch (DfException e) {
			throw new CiException(e);
		} finally {
			if (oSession != null)
				release(oSession);
		}
    }

    /**
     * Creates the ci config.
     *
     * @param oSession the o session
     * @param strRootAdminPath the str root admin path
     * @param strCategoryPath the str category path
     * @param strProdHost the str prod host
     * @param strDevHost the str dev host
     * @throws DfException the df exception
     */
    private void createConfig(IDfSession oSession, String strRootAdminPath,
            String strCategoryPath, String strProdHost, String strDevHost)
    throws DfException {
    	// Reuses an existing configuration. Only a new one is linked into the Configuration
    	// folder.
    	ICiConfig oCiConfig = DocbaseUtil.findConfig(oSession);
    	if (oCiConfig == null) {
    		oCiConfig = (ICiConfig) oSession.newObject("dm_ci_config");
    		oCiConfig.link(strRootAdminPath + "/" + "Configuration");
		}

    	oCiConfig.setFullText(false);
    	oCiConfig.setCiEnabled(true);
    	oCiConfig.setCiClientEnabled(true);
    	oCiConfig.setAutoProcEnabled(true);
    	oCiConfig.setManualProcEnabled(true);
    	oCiConfig.setAssignAsLink(false);
    	oCiConfig.setAssignAsAttribute(true);
    	oCiConfig.setAutoWorkflow(true);
    	oCiConfig.setManualWorkflow(false);
    	oCiConfig.setCategoryOwnerSuggest(false);
    	oCiConfig.setImpersonateOnAssignment(false);
    	oCiConfig.setRootCategoryPath(strCategoryPath);
    	oCiConfig.setRootAdminPath(strRootAdminPath);
    	// Prod is set before dev, so an empty dev host falls back to a prod value that is already
    	// stored.
    	oCiConfig.setCiServerHostProd(strProdHost);
    	oCiConfig.setCiServerHostDev(strDevHost);

    	oCiConfig.save();
	}

    /**
     * Creates the folder tree.
     *
     * @param oSession the o session
     * @param strCategoryPath the str category path
     * @param strRootAdminPath the str root admin path
     * @param oACL the o acl
     * @throws CiException the ci exception
     */
    private void createFolderTree(IDfSession oSession, String strCategoryPath,
            String strRootAdminPath, IDfACL oACL) throws CiException {
        // Only the category root gets the CI ACL. The admin folders are created with no explicit
        // ACL.
        createFolder(oSession, strCategoryPath, oACL);
        createFolder(oSession, strRootAdminPath, null);
        createFolder(oSession, strRootAdminPath + "/" + "Classes", null);
        createFolder(oSession, strRootAdminPath + "/" + "Configuration", null);
        createFolder(oSession, strRootAdminPath + "/" + "DocumentSets", null);
        createFolder(oSession, strRootAdminPath + "/" + "Runs", null);
        createFolder(oSession, strRootAdminPath + "/" + "XMLTaxonomies", null);
        createFolder(oSession, strRootAdminPath + "/" + "AttributeProcessing", null);
    }

    /**
     * Update system user info.
     *
     * @param strRootAdminPath the str root admin path
     * @param strUser the str user
     * @param strPassword the str password
     * @throws CiException the ci exception
     */
    public synchronized void updateSystemUserInfo(String strRootAdminPath, String strUser, String strPassword) throws CiException {

    	IDfSession oSession = null;
    	try {
    		// Rejects a null or empty user or password before any session is opened.
    		if (strUser == null || strUser.length() == 0 || strPassword == null || strPassword.length() == 0)
    		throw new CiException(CiException.CI_E_INVALID_PARAMETERS, CiRes.getString("CI.Error.InvalidParameters", "updateSystemUserInfo()"));

	    	oSession = getSession();
    		updateSystemUserDataFile(oSession, strRootAdminPath, strUser, strPassword);

		} catch (CiException e) {
			throw e;
		} catch (DfException e) {
			throw new CiException(e);
		} catch (IOException e) {
			throw new CiException(e);
		} finally {
			if (oSession != null)
				release(oSession);
		}

    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#getVersion(int)
     */
    public synchronized String getVersion(int iServerType) throws CiException {
        checkConfiguration();
        try {
            // Any server type other than TEST_CIS_SERVER is sent to the production client manager.
            return String.valueOf(mCiSharedInfo.getCISClientMgr(iServerType == TEST_CIS_SERVER ? "test" : "production").getServerVersion());
        } catch (IOException e) {
            throw new CiException(e, CiException.CIS_CONNECTION_ERROR);
        }
    }

    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiService#isReadyToProcess()
     */
    public synchronized boolean isReadyToProcess() {
        return mfReadyToProcess;
    }


    /* (non-Javadoc)
     * @see com.seldevia.ci.ICiEventListener#process(com.seldevia.ci.ICiEvent)
     */
    public synchronized void process(ICiEvent oEvent) {
    	// Ignores events until the service has been initialized for a docbase.
    	if (!mfReadyToProcess)
            return;

    	if (!oEvent.getObjectType().equals("dm_ci_config"))
			return;

    	// Type 2 (configuration updated) reloads only when the event comes from this service's
    	// docbase. Type 1 is ignored.
    	if (oEvent.getEventType() == 2) {
    		String strDocbase = oEvent.getFirstParameter("docbase_name");
    		if (strDocbase != null && strDocbase.equals(mstrDocbase))  {
    			try {
					((ConfigurationMgr)mCiSharedInfo.getConfigurationMgr()).initConfiguration();
				} catch (CiException e) {
					LogUtil.error(this,"CI.Error.ErrorDuringEventProcessing",null,e);
				}
    		}

    	} else
    	if (oEvent.getEventType() == 3) {
    		// Type 3 (configuration deleted) detaches this service from its docbase whatever
    		// docbase the event names. The next call must go through initialize() again.
    		switchDocbase(null);
    	}

    }

    /**
     * Private initialize.
     *
     * @throws CiException the ci exception
     */
    private void privateInitialize() throws CiException {

        IDfSession oSession = null;
		try {
			// getSession throws an unchecked RuntimeException when no docbase is set.
			oSession = getSession();
            mCiSharedInfo = new CiSharedInfo(getSessionManager(), mstrDocbase);

			if (m_forcedServerHost != null)
				((CiSharedInfo)mCiSharedInfo).forceServerHost(m_forcedServerHost, m_forcedServerPort);

            // Both flags are set only after construction succeeds. A failure leaves them false, so
            // the next call retries.
            mfServiceInitialized = true;
	        mfReadyToProcess = true;

		} catch (DfException e) {
        	throw new CiException(e);
		} finally {
        	if (oSession != null)
        	release(oSession);
        }

    }

    /**
     * Check configuration.
     *
     * @throws CiException the ci exception
     */
    private void checkConfiguration() throws CiException {
        if (!mfServiceInitialized) {
            privateInitialize();
        }
    }

    /**
     * Gets the session.
     *
     * @return the session
     * @throws DfServiceException the df service exception
     */
    private IDfSession getSession() throws DfServiceException {
        if (mstrDocbase == null)
            throw new RuntimeException(CiRes.getString("CI.Error.InvalidDocbaseName", "null"));

        return getSessionManager().getSession(mstrDocbase);
    }

    /**
     * Release.
     *
     * @param oSession the o session
     */
    private void release(IDfSession oSession) {
        getSessionManager().release(oSession);
    }

    /**
     * Validate type.
     *
     * @param strType the str type
     * @return true, if successful
     * @throws CiException the ci exception
     */
    private boolean validateType(String strType) throws CiException {
   	 IDfSessionManager sessionManager = getSessionManager();
     IDfSession oSession = null;
    	try {
			 oSession = sessionManager.getSession(mstrDocbase);

			 IDfType type = oSession.getType(strType);
			 return (type != null);
		} catch (DfException e) {
			throw new CiException(e);
		} finally{
	        if (oSession != null)
	        	release(oSession);
		}
    }

    /**
     * Creates the folder.
     *
     * @param oSession the o session
     * @param strFolder the str folder
     * @param oACL the o acl
     * @return the i df folder
     * @throws CiException the ci exception
     */
    private IDfFolder createFolder(IDfSession oSession, String strFolder, IDfACL oACL) throws CiException {
        try {
            // Empty segments are skipped. Example: "/System/Applications/CI" gives System as a
            // cabinet, then Applications linked to /System, then CI linked to
            // /System/Applications.
            StringTokenizer oTokenizer = new StringTokenizer(strFolder, "/");
            StringBuilder strPath = new StringBuilder();
            int iDepth = 0;

            IDfFolder oFolder = null;
            while (oTokenizer.hasMoreTokens()) {
                String strName = oTokenizer.nextToken();
                oFolder = oSession.getFolderByPath(strPath.toString() + "/" + strName);
                // Existing folders are reused unchanged, and the ACL is applied only to folders
                // created here.
                if (oFolder == null) {
                    boolean fIsCabinet = (iDepth == 0);
                    oFolder = (IDfFolder)oSession.newObject(fIsCabinet ? "dm_cabinet" : "dm_folder");
                    oFolder.setObjectName(strName);
                    if (!fIsCabinet) {
                        oFolder.link(strPath.toString());
                    }
                    if (oACL != null) {
                    	oFolder.setACL(oACL);
                        oFolder.save();
                    }
                    oFolder.save();
                }
                strPath.append('/');
                strPath.append(strName);
                ++iDepth;
            }
            // Returns the deepest folder, or null when the path has no segments.
            return oFolder;
        }
        catch (DfException asvce) {
            throw new CiException(asvce);
        }
    }

    /**
     * Creates the category class.
     *
     * @param oSession the o session
     * @param strRootAdminPath the str root admin path
     * @param strName the str name
     * @param strDescription the str description
     * @param strTargetAttribute the str target attribute
     * @return the i category class
     * @throws DfException the df exception
     */
    private ICategoryClass createCategoryClass(IDfSession oSession, String strRootAdminPath,
            String strName, String strDescription, String strTargetAttribute)
    throws DfException {
        ICategoryClass oCategoryClass = null;

        String strParentPath = strRootAdminPath + "/" + "Classes";
        IDfFolder oFolder = oSession.getFolderByPath(strParentPath);
        if (oFolder == null) {
            // Requires createFolderTree to have run first.
            throw new RuntimeException("Missing system folder: " + strParentPath);
        }

        oCategoryClass = (ICategoryClass)oSession.getObjectByPath(strParentPath + "/" + strName);

        // An existing class with this name is updated in place with the settings below.
        if (oCategoryClass == null) {
            oCategoryClass = (ICategoryClass)oSession.newObject("dm_category_class");
        }

        oCategoryClass.setObjectName(strName);
        oCategoryClass.setDescription(strDescription);
        oCategoryClass.setTargetAttribute(strTargetAttribute);
        oCategoryClass.setSource("cis");
        oCategoryClass.setEvidencePropagationType("off");
        oCategoryClass.setEvidencePropagationConf("");
        oCategoryClass.setCategoryEvidenceConf("off");
        oCategoryClass.setImpliedKeywordConf("off");
        oCategoryClass.setKeywordConf("off");
        oCategoryClass.setFullText(false);

        oCategoryClass.save();

        return oCategoryClass;
    }

    /**
     * Creates the user.
     *
     * @param oSession the o session
     * @param strName the str name
     * @return the i df user
     * @throws DfException the df exception
     */
    private IDfUser createUser(IDfSession oSession, String strName) throws DfException {
        IDfUser oUser = oSession.getUser(strName);

        if (oUser == null) {
            oUser = (IDfUser)oSession.newObject("dm_user");
            oUser.setUserName(strName);
        }

        // An existing user also has these fields overwritten on every run.
        oUser.setUserOSName(strName, "");
        oUser.setUserAddress("");
        oUser.setClientCapability(1);
        oUser.save();
        return oUser;
    }

    /**
     * Creates the docset.
     *
     * @param session the session
     * @param name the name
     * @param description the description
     * @param rootAdminPath the root admin path
     * @param fQueueBound the f queue bound
     * @throws DfException the df exception
     */
    private void createDocset(IDfSession session, String name, String description,
        String rootAdminPath, boolean fQueueBound) throws DfException {

    	String parentPath = rootAdminPath + "/" + "DocumentSets";
        IDfFolder folder = session.getFolderByPath(parentPath);
        if (folder == null) {
        	throw new RuntimeException("Missing system folder: " + parentPath);
        }

        IDocset docset = (IDocset)session.getObjectByPath(parentPath + "/" + name);
        // A docset run is created only together with a new docset.
        if (docset == null) {
        	docset = (IDocset)session.newObject("dm_docset");
        	docset.setObjectName(name);
        	createDocsetRun(session, name, docset.getObjectId());
        }

        docset.setFullText(false);
        docset.setDescription(description);
        docset.setQueueBound(fQueueBound);
        docset.setQuery("", "none");
        docset.save();

        // A docset that is not queue bound gets the default query. It is applied after the first
        // save and then saved again.
        if (!fQueueBound) {
        	DocbaseUtil.setDefaultDocsetQuery(docset);
            docset.save();
        }
    }

    /**
     * Creates the docset run.
     *
     * @param session the session
     * @param name the name
     * @param docset the docset
     * @throws DfException the df exception
     */
    private void createDocsetRun(IDfSession session, String name, IDfId docset) throws DfException {
    	IDocsetRun docsetRun = (IDocsetRun)session.newObject("dm_docset_run");
    	docsetRun.setFullText(false);
    	docsetRun.setObjectName(name);
    	docsetRun.setDocsetId(docset);
    	docsetRun.setRunType("production");
    	docsetRun.setStartTime(null);
    	docsetRun.save();
    }

    /**
     * Update system user data file.
     *
     * @param oSession the o session
     * @param strRootAdminPath the str root admin path
     * @param strUser the str user
     * @param strPassword the str password
     * @throws DfException the df exception
     * @throws IOException Signals that an I/O exception has occurred.
     */
    private void updateSystemUserDataFile(IDfSession oSession, String strRootAdminPath, String strUser, String strPassword) throws DfException, IOException {
        String strName = "ci.dat";
        String strFormat = "binary";

        IDfFolder oFolder = oSession.getFolderByPath(strRootAdminPath);
        if (oFolder == null) {
            throw new RuntimeException("Missing system folder: " + strRootAdminPath);
        }

        IDfSysObject oDocument = (IDfSysObject)oSession.getObjectByPath(strRootAdminPath + "/" + strName);

        if (oDocument == null) {
            // The document holding the login data is created once, under the admin root.
            oDocument = (IDfDocument)oSession.newObject(OBJ_TYPE_DOCUMENT);
            oDocument.setObjectName(strName);
            oDocument.link(strRootAdminPath);
        }

        oDocument.setContentType(strFormat);
        oDocument.setFullText(false);
        // Kept hidden and out of full-text indexing.
        oDocument.setHidden(true);
        ByteArrayOutputStream oByteArrayOut = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(oByteArrayOut);

        SecureLoginInfo oSecureLoginInfo = new SecureLoginInfo(strUser,strPassword);
        // The login data is serialized into an in-memory buffer that becomes the document content.
        oSecureLoginInfo.saveInto(out);

        oDocument.setContent(oByteArrayOut);
        IDfACL oACL;

        // The ACL is applied only if it exists, that is after enableDocbase has created it.
        oACL = oSession.getACL(null, "CI Default ACL");
        if (oACL != null)
        	oDocument.setACL(oACL);

        oDocument.save();

        try {
            Command command = CommandFactory.createUpdateSystemUserCommand(strUser,strPassword, mCiSharedInfo.getDocbaseName());
            CISClientManager cisClientMgrProd = mCiSharedInfo.getCISClientMgr("production");
            CISClientManager cisClientMgrDev = mCiSharedInfo.getCISClientMgr("development");

            // Both servers receive the same command. It is sent only after the document is saved,
            // so a connection failure leaves the stored document already updated.
            cisClientMgrProd.sendCommand(command);
            cisClientMgrDev.sendCommand(command);
        } catch (IOException e) {
            throw new CiException(e, CiException.CIS_CONNECTION_ERROR);
        }
    }

    /**
     * Sets the acl for taxonomy and category types.
     *
     * @param oSession the new acl for ci types
     * @throws DfException the df exception
     */
    private void setAclForCiTypes(IDfSession oSession) throws DfException {
        // ALTER TYPE on these types runs only while base type changes are switched on. The flag is
        // switched off again afterwards.
        setTypeUpdateEnable(oSession, true);

        setAclForType(oSession, "dm_category");
        setAclForType(oSession, "dm_taxonomy");

        setTypeUpdateEnable(oSession, false);
    }

    /**
     * Creates the roles.
     *
     * @param oSession the o session
     * @throws DfException the df exception
     */
    private void createRoles(IDfSession oSession) throws DfException {
        // The taxonomy manager role is created first because the category owner role names it as
        // subgroup and admin. The login user is added to this role.
        createGroup(oSession, "ci_taxonomy_manager_role", ROLE_DESCR_TAXANOMY_MANAGER, GROUP_CLASS_ROLE, null, null, oSession.getLoginUserName());

        String[] subGroupList = new String[]{"ci_taxonomy_manager_role"};
        createGroup(oSession, "ci_category_owner_role", ROLE_DESCR_CATEGORY_OWNER, GROUP_CLASS_ROLE,
            subGroupList, "ci_taxonomy_manager_role", null);
    }

    /**
     * Creates the group.
     *
     * @param oSession the o session
     * @param strName the str name
     * @param strDescr the str descr
     * @param strClass the str class
     * @param oSubGroupList the o sub group list
     * @param strGroupAdmin the str group admin
     * @param strGroupUser the str group user
     * @throws DfException the df exception
     */
    private void createGroup(IDfSession oSession, String strName, String strDescr,
            String strClass, String[] oSubGroupList, String strGroupAdmin,
            String strGroupUser) throws DfException {
        IDfGroup oGroup = oSession.getGroup(strName);
        if (oGroup == null) {
            oGroup = (IDfGroup)oSession.newObject("dm_group");
            oGroup.setGroupName(strName);
        }

        oGroup.setDescription(strDescr);
        oGroup.setGroupClass(strClass);
        oGroup.setOwnerName(oSession.getLoginUserName());

        // group_admin is set only when the group type has that attribute.
        if (strGroupAdmin != null && oGroup.hasAttr("group_admin"))
            oGroup.setGroupAdmin(strGroupAdmin);

        if (oSubGroupList != null)
            for (String strSubGroup : oSubGroupList)
                if (!oGroup.isGroupInGroup(strSubGroup)) {
                    oGroup.addGroup(strSubGroup);
                }

        if (strGroupUser != null)
            oGroup.addUser(strGroupUser);

        oGroup.save();
    }

    /**
     * Creates the ac ls.
     *
     * @param oSession the o session
     * @return the i df acl
     * @throws DfException the df exception
     */
    private IDfACL createACLs(IDfSession oSession) throws DfException {
        // Looked up by name, so repeated runs update one ACL rather than creating another.
        IDfACL oACL = oSession.getACL(null, "CI Default ACL");

        if (oACL == null) {
            oACL = (IDfACL)oSession.newObject("dm_acl");
        }

        oACL.setACLClass(0);
        oACL.setDomain(ACL_DOMAIN_SYSTEM);
        oACL.setObjectName("CI Default ACL");
        oACL.setDescription(ACL_DESCR_CI_DEFAULT);
        oACL.grant("ci_taxonomy_manager_role",7,null);
        oACL.grant("ci_category_owner_role",6,null);
        oACL.grant(RIGHTS_DOMAIN_OWNER,7,null);
        oACL.grant(RIGHTS_DOMAIN_WORLD,4,null);
        //grant RIGHTS_DOMAIN_ADMINGROUP permission if group exists
        IDfGroup oAdminGroup = oSession.getGroup(RIGHTS_DOMAIN_ADMINGROUP);
        // admingroup is granted only where that group exists.
        if(oAdminGroup!=null){
        	oACL.grant(RIGHTS_DOMAIN_ADMINGROUP,7,null);
        }


        oACL.save();
        return oACL;
    }

    /**
     * Sets the acl for type.
     *
     * @param oSession the o session
     * @param strTypeName the str type name
     * @throws DfException the df exception
     */
    private void setAclForType(IDfSession oSession, String strTypeName) throws DfException {
        String strQuery;

        strQuery = "ALTER TYPE " + strTypeName + " SET DEFAULT ACL = '" + "CI Default ACL" + "'";

        DocbaseUtil.runDql(strQuery, oSession);
    }

    /**
     * Sets the type update enable.
     *
     * @param oSession the o session
     * @param fEnable the f enable
     * @throws DfException the df exception
     */
    private void setTypeUpdateEnable(IDfSession oSession, boolean fEnable) throws DfException {
        // Example: true sends "NULL,ALLOW_BASE_TYPE_CHANGES,ALLOW_CHANGE_FLAG,B,T" with the
        // "apply" command.
        oSession.apiGet(BASE_TYPE_CHANGE_CMD, BASE_TYPE_CHANGE_PARAMS + (fEnable ? "T" : "F"));
    }

    /**
     * Sets the acl for all categories.
     *
     * @param oSession the new acl for all categories
     * @throws DfException the df exception
     */
    private void setAclForAllCategories(IDfSession oSession) throws DfException {
        String strQuery;

        // Sets the domain along with the name, and touches only categories whose acl_name differs.
        strQuery = "UPDATE dm_category OBJECTS SET acl_name = 'CI Default ACL', "
        + "SET acl_domain='" + ACL_DOMAIN_SYSTEM + "' WHERE acl_name<>'CI Default ACL'";

        DocbaseUtil.runDql(strQuery, oSession);
    }

    /**
     * Switch docbase.
     *
     * @param strDocbase the str docbase
     */
    private void switchDocbase(String strDocbase) {

    	mstrDocbase = strDocbase;
    	// Drops the shared info so the next checkConfiguration rebuilds it for the new docbase.
    	mCiSharedInfo = null;
    	mfServiceInitialized = false;
    	mfReadyToProcess = false;

    }

    /**
     * Force server host.
     *
     * @param host the host
     * @param port the port
     */
    synchronized void forceServerHost(String host, int port) {
    	m_forcedServerHost = host;
    	m_forcedServerPort = port;

    	// Applied at once if already initialized. Otherwise it is applied by privateInitialize.
    	if (mCiSharedInfo != null)
    		((CiSharedInfo)mCiSharedInfo).forceServerHost(m_forcedServerHost, m_forcedServerPort);

    }

    /** The mstr docbase. */
    private String mstrDocbase = null;

    /** The mf service initialized. */
    private boolean mfServiceInitialized = false;

    /** The m ci shared info. */
    private ICiSharedInfo mCiSharedInfo = null;

    /** The mf ready to process. */
    private boolean mfReadyToProcess = false;

}
