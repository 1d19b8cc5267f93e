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
import com.seldevia.ci.ISynchronizer;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.DfService;
import com.seldevia.fc.client.DfServiceException;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.StringTokenizer;

/** Class to implement the ICiService interface.
 ***********************************************************************************************************************/
public class CiService extends DfService implements ICiService, ICiEventListener {
	// ---------------------------
	// Static Class Data Members |
	// ---------------------------

	/** The version of the ICiService interface that this class implements */
	public static final String VERSION = "1.0";

	/** The copyright notice. */
	public static final String COPYRIGHT = "Copyright (C) Documentum, Inc., 2002";

	/** List of the optional features supported by this implementation of the ICiService interface. */
	public static final String FEATURE_LIST = "";

	// ---------------------------
	// Static Private Data Members |
	// ---------------------------

	/** Command to initiate a type level update. */
	private static final String CMD_TYPE_UPDATE = "apply";

	/** Parameters for permitting a standard type level update. */
	private static final String TYPE_UPDATE_PARAMS = "NULL,ALLOW_BASE_TYPE_CHANGES,ALLOW_CHANGE_FLAG,B,";

	/** Role description for the Taxonomy Manager role. */
	private static final String ROLE_DESCR_TAXANOMY_MANAGER = "Content Intelligence: Taxonomy Management Role";

	/** Role description for the Category Owner role. */
	private static final String ROLE_DESCR_CATEGORY_OWNER = "Content Intelligence: Category Owner Role";

	/** The class of the groups. */
	private static final String GROUP_CLASS_ROLE = "role";

	/** Content Intelligence default ACL description. */
	private static final String ACL_DESCR_CI_DEFAULT = "Content Intelligence Default ACL";

	/** The ACL domain to be used. */
	private static final String ACL_DOMAIN_SYSTEM = "dm_dbo";

	/** dm_document type name. */
	private static final String OBJ_TYPE_DOCUMENT = "dm_document";

	/** superuser name. */
	private static final String USER_SUPERUSER = "superuser";

	/** Owner. */
	private static final String RIGHTS_DOMAIN_OWNER = "dm_owner";

	/** World. */
	private static final String RIGHTS_DOMAIN_WORLD = "dm_world";

	/** admingroup. */
	private static final String RIGHTS_DOMAIN_ADMINGROUP = "admingroup";

	// --------------------
	// Private Data Members |
	// --------------------

	/** The name of the DocBase that this service actually using. */
	private String mstrDocbase = null;

	/** Set to true when the service's initialize() method successfully completed. */
	private boolean mfServiceInitialized = false;

	/** Shared data for this docbase service instance. */
	private ICiSharedInfo mCiSharedInfo = null;

	/** Flag that is true when the service is ready to process events. */
	private boolean mfReadyToProcess = false;

	// ------------------
	// Public Interface |
	// ------------------

	/** Constructs the service. */
	public CiService() {
		// Registration happens at construction, but process() ignores every event until
		// privateInitialize() has set mfReadyToProcess.
		DfLogger.registerResourceBundle(CiRes.getResourceBundle());
		CiEventCoordinator.access().registerListener(this);
	}

	/** Establishes the name of the DocBase that the service will actually serve.
	 @param strDocbase the name of the DocBase. */
	public synchronized void initialize(String strDocbase) {
		// A repeat call with the current docbase name keeps the existing shared objects. A null
		// name always resets state, and so does a new name. Shared objects are rebuilt lazily by
		// checkConfiguration().
		if (strDocbase != null) {
			if (strDocbase.equals(mstrDocbase)) {
				return;
			}
		}
		switchDocbase(strDocbase);
	}

	/** Performs cleanup when the service unloads
	 @exception DfServiceException */
	public void cleanupResources() throws DfServiceException {
		// Unregistering before the base cleanup stops the coordinator from delivering events to
		// this instance while it unloads.
		CiEventCoordinator.access().unRegisterListener(this);
		super.cleanupResources();
	}

	/** Returns the version of the ICiService interface implemented by this object. */
	public String getVersion() {
		return VERSION;
	}

	/** Returns vendor string. */
	public String getVendorString() {
		return COPYRIGHT;
	}

	/** Returns true if the version string is compatible with this version of the interface. This implementation only
	 supports exact matches.
	 @param version
	 @return flag */
	public boolean isCompatible(String version) {
		// Only the exact string "1.0" (the value of VERSION) is accepted. A null version throws
		// NullPointerException.
		if (version.equals("1.0")) {
			return true;
		}
		return false;
	}

	/** Returns true if the specified feature is supported. This implementation claims that all features are supported.
	 @param feature name
	 @return flag */
	public boolean supportsFeature(String feature) {
		// Returns true for any name, including null and names not listed in FEATURE_LIST.
		return true;
	}

	/** Returns the docbase document processor interface.
	 @return IDocProcessor interface.
	 @exception CiException */
	public IDocProcessor getDocProcessor() throws CiException {
		// The first accessor call builds the shared objects on demand. The returned objects belong
		// to the current CiSharedInfo and are replaced after a docbase switch.
		checkConfiguration();
		return mCiSharedInfo.getDocProcessor();
	}

	/** Returns the configuration manager interface.
	 @return IConfigurationMgr interface.
	 @exception CiException */
	public IConfigurationMgr getConfigurationMgr() throws CiException {
		checkConfiguration();
		return mCiSharedInfo.getConfigurationMgr();
	}

	/** Returns the taxonomy manager interface.
	 @return ITaxonomyMgr interface.
	 @exception CiException */
	public ITaxonomyMgr getTaxonomyMgr() throws CiException {
		checkConfiguration();
		return mCiSharedInfo.getTaxonomyMgr();
	}

	/** Returns the external server synchronizer interface.
	 @return ISynchronizer interface.
	 @exception CiException */
	public ISynchronizer getSynchronizer() throws CiException {
		checkConfiguration();
		return mCiSharedInfo.getSynchronizer();
	}

	/** Returns true when the associated docbase has been configured for Content Intelligence.
	 @return flag.
	 @exception CiException */
	public boolean isCiEnabled() throws CiException {
		// A configuration load failure means CI is not enabled, so it yields false. Any other
		// CiException is wrapped and rethrown.
		try {
			checkConfiguration();
		} catch (CiException ciEx) {
			if (ciEx.getErrorCode() == CiException.CI_E_CONFIG_LOAD) {
				return false;
			} else {
				throw new CiException(ciEx);
			}
		}
		return mCiSharedInfo.getConfigurationMgr().isCiEnabled();
	}

	/** Returns true when the associated docbase is currently configured such that content is automatically queued for
	 processing.
	 @return flag.
	 @exception CiException */
	public boolean isCiAutoProcessingEnabled() throws CiException {
		// Checking isCiEnabled() first also performs the lazy initialization that mCiSharedInfo
		// needs below.
		if (!isCiEnabled()) {
			return false;
		}
		return mCiSharedInfo.getConfigurationMgr().isAutoProcessingEnabled();
	}

	/** This method validates a docbase to determine whether it is 'CI capable', ie whether it has the required type
	 definitions that would allow CI to be enabled.
	 @return true if the docbase is CI capable.
	 @exception CiException */
	public synchronized boolean isCiCapable() throws CiException {
		boolean fRet = false;
		try {
			// All seven types must exist. The && chain stops at the first missing type, and each
			// check opens and releases its own session.
			fRet = validateType("dm_ci_config") && validateType("dm_taxonomy") && validateType("dm_category")
					&& validateType("dm_category_class") && validateType("dm_category_assign")
					&& validateType("dm_docset") && validateType("dm_docset_run");
		} catch (DfException dfEx) {
			throw new CiException(dfEx);
		}
		return fRet;
	}

	// -----------------------------------------------------------------------------------------------------------------
	// The following methods are intended to be used to 'enable CI' in a docbase.
	// -----------------------------------------------------------------------------------------------------------------

	/** This method is used to configure a docbase for Content Intelligence and to create the necessary system objects.
	 Only the docbase superuser may call it.
	 @param rootCategoryPath is the path to the root category that will contain all category objects.
	 @param cisRootPath is the repository path to the Content Intelligence system folder
	 @param prodServer is the production CI server host
	 @param devServer is the development CI server host
	 @exception CiException */
	public void enableDocbase(String rootCategoryPath, String cisRootPath, String prodServer, String devServer)
			throws CiException {
		IDfSession session = null;
		try {
			session = getSession();
			// Make sure the logged in user is the docbase superuser
			IDfUser user = session.getUser(session.getLoginUserName());
			// The superuser check runs before any object is created, so a non-superuser call
			// changes nothing.
			if (user.isSuperUser() == false) {
				throw new CiException(CiException.CI_E_INSUFFICIENT_USER_RIGHTS, CiRes.getString("CI.Error.InsufficientUserRights",
						session.getLoginUserName(), USER_SUPERUSER, "enableDocbase"));
			}
			// Apply built-in defaults for any missing values.
			if (rootCategoryPath == null || rootCategoryPath.length() == 0) {
				rootCategoryPath = "/Categories";
			}
			if (cisRootPath == null || cisRootPath.length() == 0) {
				cisRootPath = "/System/Applications/CI";
			}
			if (prodServer == null || prodServer.length() == 0) {
				prodServer = "localhost";
			}
			if (devServer == null || devServer.length() == 0) {
				devServer = "localhost";
			}
			// Order matters. The roles must exist before the ACL grants rights to them by name.
			// The ACL must exist before the type defaults and the root category folder refer to
			// it. The folders must exist before the config, category class and docsets are placed
			// in them. Every step finds and updates existing objects, so rerunning overwrites
			// settings rather than duplicating objects.
			createRoles(session);
			IDfACL acl = createACLs(session);
			setAclForCiTypes(session);
			createFolderTree(session, rootCategoryPath, cisRootPath, acl);
			createConfig(session, cisRootPath, rootCategoryPath, prodServer, devServer);
			// Throws an unchecked RuntimeException, not a CiException, if the Classes folder is
			// missing.
			createCategoryClass(session, cisRootPath, CiRes.getString("CI.Msg.DefaultCategoryClassName"), CiRes
					.getString("CI.Msg.DefaultCategoryClassDescription"), "keywords");
			createUser(session, "cismanpr");
			createUser(session, "cisautpr");
			createDocset(session, CiRes.getString("CI.Msg.DefaultDocsetName"), CiRes
					.getString("CI.Msg.DefaultDocsetDescription"), cisRootPath, false);
			createDocset(session, CiRes.getString("CI.Msg.QueueDocsetName"), CiRes
					.getString("CI.Msg.QueueDocsetDescription"), cisRootPath, true);

		} catch (DfException dfEx) {
			throw new CiException(dfEx);
		} finally {
			if (session != null) {
				release(session);
			}
		}
		// This runs after the session is released, so load errors surface as CiException. If the
		// service was already initialized, this call does nothing and the shared objects are not
		// rebuilt.
		checkConfiguration();
	}

	/** This method is used to make sure that any existing category nodes all have the default CI ACL applied. It should
	 only be called as the result of appropriate user action.
	 @exception CiException */
	public void ensureCiDefaultACL() throws CiException {
		IDfSession session = null;
		try {
			session = getSession();
			// The ACL is found by name only. It exists once enableDocbase() has run.
			IDfACL defACL = session.getACL(null, "CI Default ACL");
			if (defACL == null) {
				throw new CiException(CiException.CI_E_CANNOT_LOCATE_ACL, CiRes.getString("CI.Error.CannotLocateACL",
						"ensureCiDefaultACL()"));
			}
			setAclForAllCategories(session, defACL);
		} catch (CiException ciEx) {
			// Passed through unchanged so the specific error code is kept.
			throw ciEx;
		} catch (DfException dfEx) {
			throw new CiException(dfEx);
		} finally {
			if (session != null) {
				release(session);
			}
		}
	}

	/** Create a CI configuration object.
	 @param session is a valid docbase session
	 @param cisRootPath is the absolute path to the CI system folder
	 @param rootCategoryPath is the absolute path to the root category node
	 @exception DfException */
	private void createConfig(IDfSession session, String cisRootPath, String rootCategoryPath, String prodServer,
			String devServer) throws DfException {
		// An existing config object is reused. A new one is linked into
		// <cisRootPath>/Configuration, e.g. "/System/Applications/CI/Configuration".
		ICiConfig ciConfig = DocbaseUtil.findConfig(session);
		if (ciConfig == null) {
			ciConfig = (ICiConfig) session.newObject("dm_ci_config");
			IDfSysObject sysObj = ciConfig;
			StringBuffer sb = new StringBuffer(cisRootPath);
			sb.append('/');
			sb.append("Configuration");
			sysObj.link(sb.toString());
		}

		// Every flag and path below is overwritten on each call, including on an existing config
		// object.
		ciConfig.setCiEnabled(true);
		ciConfig.setCiClientEnabled(true);
		ciConfig.setAutoProcEnabled(true);
		ciConfig.setManualProcEnabled(true);
		ciConfig.setAssignAsLink(false);
		ciConfig.setAssignAsAttribute(true);
		ciConfig.setAutoWorkflow(true);
		ciConfig.setManualWorkflow(false);
		ciConfig.setCategoryOwnerSuggest(false);
		ciConfig.setImpersonateOnAssignment(false);
		ciConfig.setRootCategoryPath(rootCategoryPath);
		ciConfig.setRootAdminPath(cisRootPath);
		ciConfig.setCiServerHostProd(prodServer);
		ciConfig.setCiServerHostDev(devServer);
		ciConfig.save();
	}

	/** Determines whether the correct system folder hierarchy exists for CI and additionally creates any missing
	 folders.
	 @param session is a valid docbase session
	 @param rootCategoryPath is the absolute path to the root category folder
	 @param cisRootPath is the absolute path to the CI system folder
	 @param acl is the ACL object for CI
	 @exception CiException */
	private void createFolderTree(IDfSession session, String rootCategoryPath, String cisRootPath, IDfACL acl)
			throws CiException {
		// Only the root category folder receives the CI ACL. The system folders pass null, so
		// createFolder() gives any newly created folder no explicit ACL.
		createFolder(session, rootCategoryPath, acl);
		StringBuffer sb = new StringBuffer(cisRootPath);
		createFolder(session, cisRootPath, null);
		// Each subfolder path is built fresh from cisRootPath, e.g.
		// "/System/Applications/CI/Classes".
		sb.append("/").append("Classes");
		createFolder(session, sb.toString(), null);
		sb = new StringBuffer(cisRootPath);
		sb.append('/').append("Configuration");
		createFolder(session, sb.toString(), null);
		sb = new StringBuffer(cisRootPath);
		sb.append('/').append("DocumentSets");
		createFolder(session, sb.toString(), null);
		sb = new StringBuffer(cisRootPath);
		sb.append('/').append("Runs");
		createFolder(session, sb.toString(), null);
		sb = new StringBuffer(cisRootPath);
		sb.append('/').append("XMLTaxonomies");
		createFolder(session, sb.toString(), null);
	}

	/** Creates a docbase folder unless it already exists.
	 @param session is a valid IDfSession.
	 @param strFolderPath
	 @param acl is an optional ACL to apply to newly created folders
	 @exception CiException */
	private IDfFolder createFolder(IDfSession session, String strFolderPath, IDfACL acl) throws CiException {
		try {
			// Empty components are skipped by the tokenizer, so "//A//B" is treated like "/A/B".
			// An empty path or "/" creates nothing and returns null.
			StringTokenizer tok = new StringTokenizer(strFolderPath, "/");
			StringBuffer sb = new StringBuffer();
			int nDepth = 0;
			IDfFolder docbaseFolder = null;
			while (tok.hasMoreTokens()) {
				// At this point sb holds the parent path. For "/System/Applications/CI" the loop
				// checks "/System", then "/System/Applications", then "/System/Applications/CI".
				String strCompName = tok.nextToken();
				StringBuffer messageBuffer = new StringBuffer(sb.toString());
				messageBuffer.append('/');
				messageBuffer.append(strCompName);
				docbaseFolder = session.getFolderByPath(messageBuffer.toString());
				if (docbaseFolder == null) {
					// The top level component is a cabinet
					boolean fCreateCabinet = nDepth == 0;
					messageBuffer = new StringBuffer(fCreateCabinet == true ? "dm_cabinet" : "dm_folder");
					docbaseFolder = (IDfFolder) session.newObject(messageBuffer.toString());
					docbaseFolder.setObjectName(strCompName);
					if (!fCreateCabinet) {
						docbaseFolder.link(sb.toString());
					}
					// The ACL is applied only to folders created here. Existing folders keep their
					// ACL.
					if (acl != null) {
						docbaseFolder.setACL(acl);
						docbaseFolder.save();
					}
					docbaseFolder.save();
				}
				sb.append('/');
				sb.append(strCompName);
				nDepth++;
			}
			// Returns the folder for the last path component.
			return docbaseFolder;
		} catch (DfException dfEx) {
			throw new CiException(dfEx);
		}
	}

	/** Creates or updates the default category class.
	 @param session
	 @param cisRootPath
	 @param strName
	 @param strDescr
	 @param strTargetAttr
	 @return category class object
	 @exception DfException */
	private ICategoryClass createCategoryClass(IDfSession session, String cisRootPath, String strName, String strDescr,
			String strTargetAttr) throws DfException {
		ICategoryClass catClass = null;
		StringBuffer folderPathBuffer = new StringBuffer(cisRootPath);
		folderPathBuffer.append('/');
		folderPathBuffer.append("Classes");
		String folderPath = folderPathBuffer.toString();
		IDfFolder classFolder = session.getFolderByPath(folderPath);
		// The Classes folder must already exist, which createFolderTree() ensures.
		if (classFolder == null) {
			throw new RuntimeException("Missing system folder: " + folderPath);
		}
		StringBuffer messageBuffer = new StringBuffer(folderPath);
		messageBuffer.append("/");
		messageBuffer.append(strName);
		String strClassPath = messageBuffer.toString();
		// The class is found by its full path, e.g. "/System/Applications/CI/Classes/<name>".
		catClass = (ICategoryClass) session.getObjectByPath(strClassPath);
		if (catClass == null) {
			catClass = (ICategoryClass) session.newObject("dm_category_class");
		}

		// All settings are overwritten on each call, whether the class is new or existing.
		catClass.setObjectName(strName);
		catClass.setDescription(strDescr);
		catClass.setTargetAttribute(strTargetAttr);
		catClass.setSource("cis");
		catClass.setEvidencePropagationType("off");
		catClass.setEvidencePropagationConf("");
		catClass.setCategoryEvidenceConf("off");
		catClass.setImpliedKeywordConf("off");
		catClass.setKeywordConf("off");
		catClass.setFullText(false);
		catClass.save();
		return catClass;
	}

	/** Creates and configures a docbase user.
	 @param session is a valid IDfSession.
	 @param strUser is the name of the user.
	 @exception DfException */
	private IDfUser createUser(IDfSession session, String strUser) throws DfException {
		IDfUser user = session.getUser(strUser);
		if (user == null) {
			user = (IDfUser) session.newObject("dm_user");
			// Only set the user name for a new user
			user.setUserName(strUser);
		}
		user.setUserOSName(strUser, "");
		user.setUserAddress("");
		user.setClientCapability(1);
		user.save();
		return user;
	}

	/** Update (or create) the default document set for an individual category tree.
	 @param session is a valid docbase session.
	 @param docsetName is the name of the document set.
	 @param docsetDescr is a textual descriptions.
	 @param cisRootPath is full path to the CI system directory (/System/Applications/CI)
	 @param fQueueBound is true when the specified document set is queue bound.
	 @exception DfException */
	private IDocset createDocset(IDfSession session, String docsetName, String docsetDescr, String cisRootPath,
			boolean fQueueBound) throws DfException {
		StringBuffer sb = new StringBuffer(cisRootPath);
		sb.append('/').append("DocumentSets");
		String docsetPath = sb.toString();
		if (session.getFolderByPath(docsetPath) == null) {
			throw new RuntimeException("Missing system folder: " + docsetPath);
		}
		StringBuffer messageBuffer = new StringBuffer(docsetPath);
		messageBuffer.append("/");
		messageBuffer.append(docsetName);
		String strDocsetPath = messageBuffer.toString();
		// The docset is found by its full path under DocumentSets.
		IDocset docset = (IDocset) session.getObjectByPath(strDocsetPath);
		if (docset == null) {
			docset = (IDocset) session.newObject("dm_docset");
			docset.setObjectName(docsetName);
		}
		docset.setFullText(false);
		docset.setDescription(docsetDescr);
		docset.setQueueBound(fQueueBound);
		// The query is cleared on every call. A queue-bound docset keeps this empty query.
		docset.setQuery("", "none");
		docset.save();
		// The default query is applied only after the first save, and the docset is then saved
		// again.
		if (!fQueueBound) {
			DocbaseUtil.setDefaultDocsetQuery(docset);
			docset.save();
		}
		return docset;
	}

	/** Creates a default password file for the system account.
	 @param session is a valid docbase session.
	 @param cisRootPath is full path to the CI system directory (/System/Applications/CI)
	 @param strSysName is the user name of the administrative user that the server uses to start
	 @param strSysPwd is the password of the administrative user.
	 @exception DfException */
	private void updateSystemUserDataFile(IDfSession session, String cisRootPath, String strSysName, String strSysPwd)
			throws DfException, IOException {
		String containerPath = cisRootPath;
		String dataFileName = "ci.dat";
		String dataFormat = "binary";
		if (session.getFolderByPath(containerPath) == null) {
			throw new RuntimeException("Missing system folder: " + containerPath);
		}
		StringBuffer messageBuffer = new StringBuffer(containerPath);
		messageBuffer.append("/");
		messageBuffer.append(dataFileName);
		String strDataFilePath = messageBuffer.toString();
		IDfSysObject dataFile = (IDfSysObject) session.getObjectByPath(strDataFilePath);
		// A new data file named ci.dat is linked directly into the CI system folder.
		if (dataFile == null) {
			dataFile = (IDfDocument) session.newObject(OBJ_TYPE_DOCUMENT);
			dataFile.setObjectName(dataFileName);
			dataFile.link(containerPath);
		}
		dataFile.setContentType(dataFormat);
		dataFile.setFullText(false);
		// The file is hidden and excluded from full-text indexing. Its content is the binary form
		// written by SecureLoginInfo.
		dataFile.setHidden(true);
		ByteArrayOutputStream bayOS = new ByteArrayOutputStream();
		DataOutputStream dataOut = new DataOutputStream(bayOS);
		SecureLoginInfo li = new SecureLoginInfo(strSysName, strSysPwd);
		li.saveInto(dataOut);
		dataFile.setContent(bayOS);
		// The CI Default ACL is applied only if it exists. Otherwise the file keeps its current
		// ACL.
		IDfACL acl = session.getACL(null, "CI Default ACL");
		if (acl != null) {
			dataFile.setACL(acl);
		}
		dataFile.save();
	}

	/** Updates the user information used by CI components.
	 @param cisRootPath is full path to the CI system directory.
	 @param strSysName is the user name of the administrative user.
	 @param strSysPwd is the password of the administrative user.
	 @exception CiException */
	public void updateSystemUserInfo(String cisRootPath, String strSysName, String strSysPwd) throws CiException {
		IDfSession session = null;
		try {
			// Name and password are checked before a session is opened. cisRootPath is not checked
			// here.
			if (strSysName == null || strSysName.length() == 0 || strSysPwd == null || strSysPwd.length() == 0) {
				throw new CiException(CiException.CI_E_INVALID_PARAMETERS, CiRes.getString("CI.Error.InvalidParameters",
						"updateSystemUserInfo()"));
			}
			session = getSession();
			updateSystemUserDataFile(session, cisRootPath, strSysName, strSysPwd);
		} catch (CiException ciEx) {
			throw ciEx;
		} catch (DfException dfEx) {
			throw new CiException(dfEx);
		} catch (IOException ioEx) {
			throw new CiException(ioEx);
		} finally {
			if (session != null) {
				release(session);
			}
		}
	}

	/** Returns indication whether this object is in a state in which it can process events. */
	public boolean isReadyToProcess() {
		return mfReadyToProcess;
	}

	/** This method is invoked by the CiEventCoordinator thread to allow the listener (this object) to process the event.
	 @param evt represents the interesting event. */
	public void process(ICiEvent evt) {
		// Events arriving before initialization, or after a docbase switch, are dropped.
		if (!mfReadyToProcess) {
			return;
		}
		ICiEvent theEvent = evt;
		if (!theEvent.getObjectType().equals("dm_ci_config")) {
			// The only event of interest to this service is an update to the ci_config object.
			return;
		}
		int eventID = theEvent.getEventType();
		// Event type 2 reloads the configuration, but only for the docbase this service serves.
		if (eventID == 2) {
			String strDocbaseName = theEvent.getFirstParameter("docbase_name");
			if (strDocbaseName == null || strDocbaseName.equals(this.mstrDocbase) == false) {
				// This config object is NOT associated with this docbase service.
				return;
			}
			try {
				((ConfigurationMgr) mCiSharedInfo.getConfigurationMgr()).initConfiguration();
			} catch (CiException ciEx) {
				LogUtil.error(this, "CI.Error.ErrorDuringEventProcessing", null, ciEx);
			}
		} else if (eventID == 3) {
			switchDocbase(null);
		}
	}

	// -------------------
	// Private Interface |
	// -------------------

	/** Initializes this docbase service object.
	 @exception CiException */
	private void privateInitialize() throws CiException {
		IDfSession rtnSession = null;
		try {
			// Opening a session first makes an unusable docbase name fail before any shared
			// objects are built.
			rtnSession = getSession();
			mCiSharedInfo = new CiSharedInfo(getSessionManager(), mstrDocbase);
			// The flags are set only after CiSharedInfo is constructed without error. A failure
			// leaves the service uninitialized, and the next accessor call retries.
			mfServiceInitialized = true;
			mfReadyToProcess = true;
		} catch (DfException dfEx) {
			throw new CiException(dfEx);
		} finally {
			if (rtnSession != null) {
				release(rtnSession);
			}
		}
	}

	/** Makes sure that the service has been initialized correctly (or initializes on demand if not.)
	 @throws CiException */
	private synchronized void checkConfiguration() throws CiException {
		// Synchronized so that concurrent first calls build the shared objects only once.
		if (mfServiceInitialized == false) {
			privateInitialize();
		}
	}

	/** Obtains a session to the associated docbase.
	 @return a valid session.
	 @exception DfServiceException */
	private IDfSession getSession() throws DfServiceException {
		if (mstrDocbase == null) {
			// A null name, set by switchDocbase(null), makes every session request fail with a
			// RuntimeException.
			throw new RuntimeException(CiRes.getString("CI.Error.InvalidDocbaseName", "null"));
		}
		// Every session obtained here must be returned through release().
		return getSessionManager().getSession(mstrDocbase);
	}

	/** Releases a previously aquired session.
	 @param session is the session to be released.. */
	private void release(IDfSession session) {
		getSessionManager().release(session);
	}

	/** Verifies that the docbase defines a required type.
	 @param strType is the name of the type that is required.
	 @return flag */
	private boolean validateType(String strType) throws CiException {
		boolean fRet = false;
		IDfSession session;
		IDfSessionManager sm = getSessionManager();
		session = null;
		try {
			// The inner finally releases the session even if the type lookup throws. The outer
			// catch wraps errors from both acquiring and using it.
			try {
				session = sm.getSession(mstrDocbase);
				fRet = session.getType(strType) != null;
			} finally {
				if (session != null) {
					release(session);
				}
			}
		} catch (DfException dfEx) {
			throw new CiException(dfEx);
		}
		return fRet;
	}

	/** Configures the ACLs for the tables that will be created in this docbase as a result of the enableDocbase()
	 method.
	 @param session is a valid session
	 @exception DfException */
	private void setAclForCiTypes(IDfSession session) throws DfException {
		// Base type changes must be allowed while the default ACL of the CI types is altered, and
		// are disallowed again afterwards.
		setTypeUpdateEnable(session, true);
		setAclForType(session, "dm_category");
		setAclForType(session, "dm_taxonomy");
		setTypeUpdateEnable(session, false);
	}

	/** Creates the default roles.
	 @param session is a valid session.
	 @exception DfException */
	private void createRoles(IDfSession session) throws DfException {
		// The taxonomy manager role is created first because the category owner role nests it and
		// names it as its admin group. The login user is added to the taxonomy manager role.
		createGroup(session, "ci_taxonomy_manager_role", ROLE_DESCR_TAXANOMY_MANAGER, GROUP_CLASS_ROLE,
				null, null, session.getLoginUserName());
		String[] taxManGroup = {"ci_taxonomy_manager_role"};
		createGroup(session, "ci_category_owner_role", ROLE_DESCR_CATEGORY_OWNER, GROUP_CLASS_ROLE,
				taxManGroup, "ci_taxonomy_manager_role", null);
	}

	/** Creates a CI role group.
	 @param session is the session to use
	 @param groupName is the unique group name
	 @param groupDescr is the group description
	 @param groupClass is the type of group
	 @param groups is an optional array of group names to add into this group
	 @param groupAdmin is the name of an optional group to be designated as the admin group for this group
	 @param userName is an optional name of a login user to add to the group
	 @exception DfException */
	private void createGroup(IDfSession session, String groupName, String groupDescr, String groupClass,
			String[] groups, String groupAdmin, String userName) throws DfException {
		IDfGroup caGroup = session.getGroup(groupName);
		if (caGroup == null) {
			caGroup = (IDfGroup) session.newObject("dm_group");
			caGroup.setGroupName(groupName);
		}
		caGroup.setDescription(groupDescr);
		caGroup.setGroupClass(groupClass);
		caGroup.setOwnerName(session.getLoginUserName());
		if (groupAdmin != null) {
			// group_admin is set only when the group type defines that attribute.
			if (caGroup.hasAttr("group_admin")) {
				caGroup.setGroupAdmin(groupAdmin);
			}
		}
		if (groups != null) {
			for (int idx = 0; idx < groups.length; idx++) {
				String subgroupName = groups[idx];
				// A subgroup is added only if it is not already a member, so reruns add no
				// duplicates.
				if (caGroup.isGroupInGroup(subgroupName) == false) {
					caGroup.addGroup(subgroupName);
				}
			}
		}
		if (userName != null) {
			caGroup.addUser(userName);
		}
		caGroup.save();
	}

	/** Creates a default docbase ACL for CI and grants system accounts appropriate privileges.
	 @param session is a valid docbase session.
	 @exception DfException
	 @return newly created or existing ACL */
	private IDfACL createACLs(IDfSession session) throws DfException {
		// An existing ACL is reused, and all grants are reapplied on each call.
		IDfACL acl = session.getACL(null, "CI Default ACL");
		if (acl == null) {
			acl = (IDfACL) session.newObject("dm_acl");
		}
		acl.setACLClass(0); // Forced the value to 0
		acl.setDomain(ACL_DOMAIN_SYSTEM);
		acl.setObjectName("CI Default ACL");
		acl.setDescription(ACL_DESCR_CI_DEFAULT);
		acl.grant("ci_taxonomy_manager_role", 7, null);
		acl.grant("ci_category_owner_role", 6, null);
		acl.grant(RIGHTS_DOMAIN_OWNER, 7, null);
		acl.grant(RIGHTS_DOMAIN_WORLD, 4, null);
		IDfGroup group = session.getGroup(RIGHTS_DOMAIN_ADMINGROUP);
		// admingroup is granted rights only when such a group exists in the docbase.
		if (group != null) {
			acl.grant(RIGHTS_DOMAIN_ADMINGROUP, 7, null);
		}
		acl.save();
		return acl;
	}

	/** Designates the default ACL for a specified type.
	 @param session
	 @param strName is the name of type to modify.
	 @exception DfException */
	private void setAclForType(IDfSession session, String strName) throws DfException {
		// Produces, e.g., "ALTER TYPE dm_category SET DEFAULT ACL = 'CI Default ACL'".
		StringBuffer dqlBuffer = new StringBuffer("ALTER TYPE ");
		dqlBuffer.append(strName);
		dqlBuffer.append(" SET DEFAULT ACL = '");
		dqlBuffer.append("CI Default ACL");
		dqlBuffer.append("'");
		String dql = dqlBuffer.toString();
		IDfQuery query = new DfQuery();
		query.setDQL(dql);
		IDfCollection rtnCollection = query.execute(session, IDfQuery.DF_EXEC_QUERY);
		// The result collection is closed so it does not hold the session.
		rtnCollection.close();
	}

	/** Utility that turns ALLOW_BASE_TYPE_CHANGES on or off.
	 @param session is the session to use
	 @param fOn indicates whether the setting should be turned on
	 @exception DfException */
	private void setTypeUpdateEnable(IDfSession session, boolean fOn) throws DfException {
		// With fOn true the arguments become "NULL,ALLOW_BASE_TYPE_CHANGES,ALLOW_CHANGE_FLAG,B,T".
		// With fOn false they end in "F".
		StringBuffer apiArgs = new StringBuffer(TYPE_UPDATE_PARAMS);
		apiArgs.append(fOn ? "T" : "F");
		session.apiGet(CMD_TYPE_UPDATE, apiArgs.toString());
	}

	/** Assigns default ACL to all category objects.
	 @param session is a valid docbase session
	 @param acl is the default CI ACL
	 @exception DfException */
	private void setAclForAllCategories(IDfSession session, IDfACL acl) throws DfException {
		// Only categories whose ACL name differs are updated, so a repeat run changes no rows
		// already set.
		String dql = "UPDATE dm_category OBJECTS SET acl_name = 'CI Default ACL', SET acl_domain='dm_dbo' WHERE acl_name<>'CI Default ACL'";
		IDfQuery query = new DfQuery();
		query.setDQL(dql);
		IDfCollection rtnCollection = query.execute(session, IDfQuery.DF_EXEC_QUERY);
		rtnCollection.close();
	}

	/** Releases shared objects and sets various internal flags so that fresh references will be created when needed for
	 the new specified docbase.
	 @param strDocbaseName is the name of the new docbase */
	private void switchDocbase(String strDocbaseName) {
		// Clearing the shared info and both flags makes process() ignore events. It also makes the
		// next accessor rebuild the shared objects for the new name.
		mstrDocbase = strDocbaseName;
		mCiSharedInfo = null;
		mfServiceInitialized = false;
		mfReadyToProcess = false;
	}
}
