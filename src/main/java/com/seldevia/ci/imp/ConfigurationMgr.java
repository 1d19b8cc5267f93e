/*
 * Loads the CI configuration object from a docbase into cached fields and serves them through
 * getters, and can build a second, system-level session manager for impersonation. The constructor
 * runs initConfiguration, which borrows a session from the caller's manager and copies the
 * configuration via setFromConfig. Only when impersonation on assignment is configured does it
 * then read the login data stored in ci.dat under the root admin path and build the system session
 * manager from it. getSessionMgr chooses between the two managers. reloadConfig refreshes the
 * cached values only and leaves the system session state as it was.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class ConfigurationMgr
    implements IConfigurationMgr
{
    public
    ConfigurationMgr(
        IDfSessionManager oSessionMgr,
        String strDocbase
    )
    throws CiException
    {
        this.mstrDocbase = strDocbase;
        this.mSessionMgr = oSessionMgr;
        // Loading is eager, so a constructed instance holds loaded configuration values; a missing
        // configuration or a docbase failure makes the constructor throw CiException instead.
        initConfiguration();
    }

    /**
     * Initialize or re-load the configuration
     */
    public 
    void
    initConfiguration()
    throws CiException
    {
        IDfSession oSession = null;

        try {
            oSession = mSessionMgr.getSession(mstrDocbase);
            // The order matters: initSysUser reads the impersonation flag and root admin path that
            // loadConfiguration sets, and initSysSessionMgr needs the enabled flag and login data
            // that initSysUser sets.
            loadConfiguration(oSession);
            initSysUser(oSession);
            initSysSessionMgr(oSession);
        }
        catch(DfException e)
        {
            throw new CiException(e);
        }
        finally
        {
            // The borrowed session is handed back on success and on failure alike; the null check
            // covers getSession itself failing.
            if (oSession != null)
            {
                mSessionMgr.release(oSession);
            }
        }
        
        return;
    }


    /**
     * Returns true if CI is enabled else false
     */
    public
    boolean 
    isCiEnabled()
    throws CiException
    {
        return this.mfCiEnabled;
    }

    
    /**
     * Returns true if CI interaction with client desktop
     * is enabled else false
     */
    public
    boolean 
    isCiClientEnabled()
    throws CiException
    {
        return this.mfCiClientEnabled;
    }    


    /**
     * Returns true if auto processing services are enabled. False otherwise
     */
    public 
    boolean
    isAutoProcessingEnabled()
    throws CiException
    {
        return this.mfAutoProcessingEnabled;
    }

    /**
     * Returns true if manual processing services are enabled. False otherwise
     */
    public
    boolean
    isManualProcessingEnabled()
    throws CiException
    {
        return this.mfMAnualProcessingEnabled;
    }

    
    /**
     * Returns a boolean value indicating whether assignment should be made as links 
     * to the assigned object
     */
    public 
    boolean 
    getAssignAsLink()
    throws DfException
    {
        return this.mfAssignAsLink;
    }


    /**
     * Returns a boolean value indicating whether assignment should be made as attributes 
     * to the assigned object
     */
    public 
    boolean 
    getAssignAsAttribute()
    throws DfException
    {
        return this.mfAssignAsAttribute;
    }

    /**
     * Returns a boolean value indicating whether advanced workflow should be initiated for
     * manual assignment
     */
    public 
    boolean 
    getManualWorkflow() 
    throws DfException
    {
        return this.mfManualWorkflow;
    }

    /**
     * Returns a boolean value indicating whether advanced workflow should be initiated for
     * automatic assignment
     */
    public 
    boolean 
    getAutoWorkflow() 
    throws DfException
    {
        return this.mfAutoWorkflow;
    }
    
    
    public
    boolean
    getCategoryOwnerSuggest()
    throws DfException
    {
    	return this.mfCategoryOwnerSuggest;
    }

    
    /**
     * Returns the path of the root category
     * @see ICategory for more information on categories
     */
    public 
    String
    getRootCategoryPath()
    throws CiException
    {
        return this.mstrRootCategoryPath;
    }


    /**
     * @return Returns the mstrRootAdminPath.
     */
    public
    String
    getRootAdminPath()
    throws CiException
    {
        return this.mstrRootAdminPath;
    }

    
    /**
     * @return Returns the mstrClassesAdminPath.
     */
    public
    String
    getClassesAdminPath()
    throws CiException
    {
        return this.mstrClassesAdminPath;
    }

    
    /**
     * @return Returns the mstrDocsetsAdminPath.
     */
    public
    String
    getDocsetsAdminPath()
    throws CiException
    {
        return this.mstrDocsetsAdminPath;
    }


    public
    String
    getRunsAdminPath()
    throws CiException
    {
        return this.mstrRunsAdminPath;
    }



    /**
     * @return Returns the mstrConfigurationAdminPath.
     */
    public
    String
    getConfigurationAdminPath()
    throws CiException
    {
        return this.mstrConfigurationAdminPath;
    }

    
    public
    String
    getXMLTaxonomiesAdminPath()
    throws CiException
    {
        return this.mstrXMLTaxonomiesAdminPath;
    }

    
    public
    boolean
    canSuggest()
    {
        // Fixed to false whatever the configuration says; getCategoryOwnerSuggest is the getter
        // that reflects the loaded setting.
        return false;
    }




    public
    String
    getAutoUser()
    {
        return this.mstrAutoUser;
    }

    
    public
    String
    getManualUser()
    {
        return this.mstrManualUser;
    }
    
    public
    boolean
    getImpersonateOnAssignment()
    throws DfException
    {
        return this.mfImpersonateOnAssignment;
    }
    
    
    public
    String
    getSyncMode()
    {
        return this.mstrSyncMode;
    }

    
    public
    String
    getCiServerHostDev()
    {
        return this.mstrCiServerHostDev;
    }
    
    public
    String
    getCiServerHostProd()
    {
        return this.mstrCiServerHostProd;
    }
    
    public
    String
    getCategoryObjectType()
    {
        return this.mstrCategoryObjectType;
    }
    
    public
    String
    getTaxonomyObjectType()
    {
        return this.mstrTaxonomyObjectType;
    }
    
    

    /**
     * @param iNum numeric confidence
     * @return descriptive confidence (high, medium, supporting, exclude)
     */
    public
    String
    numToStrConfidence(
        int iNum
    )
    {
        // Bands traced through the branches: 80 gives high, 50 and 17 give medium (15 to 74 is
        // medium), 10 gives supporting, and -5 gives exclude.
        String str = "high";
         
        if (iNum >= 75)
        {
            str = "high";
        }
        else if ((iNum < 75) && (iNum >= 20))
        {
            str = "medium";
        }
        else if ((iNum < 20) && (iNum >= 15))
        {
            str = "medium";
        }
        else if ((iNum < 15) && (iNum >= 15))
        {
            str = "low";
        }
        else if ((iNum < 15) && (iNum >= 0))
        {
            str = "supporting";
        }
        else if (iNum < 0)
        {
            str = "exclude";
        }
        
        return str;
    }


    /**
     * Maps a descriptive confidence back to a numeric value
     */
    public
    int
    strToNumConfidence(
        String strNum
    )
    {
        // Unrecognised text falls back to 75, the same value as high; matching is exact and
        // case-sensitive, and a null argument throws NullPointerException from equals.
        int iNum = 75;

        if (strNum.equals("high"))
        {
            iNum = 75;
        }
        else if (strNum.equals("low"))
        {
            iNum = 15;
        }
        else if (strNum.equals("medium"))
        {
            iNum = 50;
        }
        else if (strNum.equals("supporting"))
        {
            iNum = 0;
        }
        else if (strNum.equals("exclude"))
        {
            iNum = -100;
        }

        return iNum;
    }
    
    public
    String
    getDocbaseName()
    {
        return this.mstrDocbase;
    }


    public
    boolean
    isSystemSessionEnabled()
    {
        return this.mfIsSystemSessionEnabled;
    }

    public
    IDfSessionManager
    getSessionMgr(
        boolean fCanImpersonate
    )
    {   
        // The system manager is returned only when both conditions hold: impersonation was set up
        // at init and the caller allows it. With the system session enabled but fCanImpersonate
        // false, the caller's own manager from the constructor is still returned.
        if (this.mfIsSystemSessionEnabled && fCanImpersonate)
        {
            return getSystemSessionMgr();
        }

        return this.mSessionMgr;
    }


    public
    IDfSessionManager
    getSystemSessionMgr()
    {
        // Throws an unchecked RuntimeException with a localized message when initSysUser did not
        // enable the system session; getSessionMgr checks the flag first, so it never reaches this
        // throw.
        checkSystemSessionEnabled();        
        return this.mSysSessionMgr;
    }

    public
    void 
    reloadConfig(
        IDfSession oSession
    )
    throws CiException
    {
        // Only the cached configuration values are refreshed; a changed impersonation setting
        // neither builds nor drops the system session manager until initConfiguration runs again.
        loadConfiguration(oSession);
        return;
    }


    //////////////////////////////////////////////////////
    // PRIVATE METHODS
    /////////////////////////////////////////////////////
    private
    void
    checkSystemSessionEnabled()
    {
        if (!this.mfIsSystemSessionEnabled)
        {
            throw new RuntimeException(CiRes.getString("CI.Error.InvalidSystemSessionRequest"));
        }
    }
    
    private
    void
    initSysUser(
        IDfSession oSession
    )
    throws CiException
    {
        try {
            IDfSysObject oDocument = null;
            String strPath = null;
            boolean fIsValidFile = true;

            // Reset first, so a re-initialisation with impersonation turned off leaves the system
            // session disabled, and any failure below also leaves it disabled.
            mfIsSystemSessionEnabled = false;

            if (!mfImpersonateOnAssignment)
            {
                return;
            }

            // The login data lives in a docbase object named ci.dat directly under the configured
            // root admin path.
            strPath = getRootAdminPath() + "/" + "ci.dat";

            String strFile = null;
            oDocument = (IDfSysObject)(oSession.getObjectByPath(strPath));
            if (oDocument == null)
            {
                fIsValidFile = false;
            }
            
            if (fIsValidFile)
            {
                // The object's content is fetched through getFile(null); a null or empty returned
                // path counts the same as a missing object.
                strFile = oDocument.getFile(null);
                if ((strFile == null) || (strFile.length() == 0))
                {
                    fIsValidFile = false;
                }
            }
            
            if (fIsValidFile)
            {
                parseSysUserFile(new File(strFile));
            }
            
            if (!fIsValidFile)
            {
                // When impersonation is required, a missing object or missing content is fatal and
                // does not fall back to the user session; the message names the path and the
                // docbase.
                throw new CiException(CiException.CI_E_INIT_ERROR, 
                                      CiRes.getString("CI.Error.CannotFindSysUserFile", strPath, oSession.getDocbaseName()));
            }

            // Reached only after the file was parsed without an IOException.
            mfIsSystemSessionEnabled = true;
        }
        catch(DfException e)
        {
            throw new CiException(e);
        }
        catch(IOException e)
        {
            throw new CiException(e);
        }

        return;
    }


    private
    void
    parseSysUserFile(
        File oFile
    )
    throws IOException
    {
        FileInputStream oFileInput = new FileInputStream(oFile);
        BufferedInputStream oBufInput = new BufferedInputStream(oFileInput);
        DataInputStream in = new DataInputStream(oBufInput);

        // All decoding of the file is left to the SecureLoginInfo constructor.
        mSecureLoginInfo = new SecureLoginInfo(in);
        
        return;
    }


    private
    void
    initSysSessionMgr(
        IDfSession oSession
    )
    throws CiException
    {
        try {
            if (!mfIsSystemSessionEnabled)
            {
                return;
            }

            // Builds the system session manager from the parsed login data, for the same docbase
            // as the borrowed session, using the local client.
            mSysSessionMgr = mSecureLoginInfo.getSessionMgr(DfClient.getLocalClient(), oSession.getDocbaseName());
        }
        catch(DfException e)
        {
            throw new CiException(e);
        }
        catch(IOException e)
        {
            throw new CiException(e);
        }

        return;
    }


    private
    void
    loadConfiguration(
        IDfSession oSession
    )
    throws CiException
    {
        ICiConfig oConfig = null;
        
        try {
            // A null result, meaning no configuration object was found, is reported as
            // CI_E_CONFIG_LOAD.
            oConfig = DocbaseUtil.findConfig(oSession);
            if (oConfig == null)
            {
                throw new CiException(CiException.CI_E_CONFIG_LOAD, CiRes.getString("CI.Error.ConfigLoadError"));
            }
            
            setFromConfig(oConfig);
        }
        catch(DfException e)
        {
            throw new CiException(e);
        }        
       
        return;
    }



    private
    void
    setFromConfig(
        ICiConfig oConfig
    )
    throws DfException
    {
        // Overwrites each cached field, including the initialiser defaults, on every load. A
        // getter that throws DfException aborts midway, leaving earlier fields updated and later
        // ones unchanged.
        mfCiEnabled = oConfig.getCiEnabled();
        mfCiClientEnabled = oConfig.getCiClientEnabled();
        
        mfAutoProcessingEnabled = oConfig.getAutoProcEnabled();
        mfMAnualProcessingEnabled = oConfig.getManualProcEnabled();
        
        mfAssignAsLink = oConfig.getAssignAsLink();
        mfAssignAsAttribute = oConfig.getAssignAsAttribute();
        
        mfManualWorkflow = oConfig.getManualWorkflow();
        mfAutoWorkflow = oConfig.getAutoWorkflow();
        
        mstrRootCategoryPath = oConfig.getRootCategoryPath();
        mstrRootAdminPath = oConfig.getRootAdminPath();
        mstrClassesAdminPath = oConfig.getClassesAdminPath();
        mstrDocsetsAdminPath = oConfig.getDocsetsAdminPath();
        mstrRunsAdminPath = oConfig.getRunsAdminPath();
        mstrConfigurationAdminPath = oConfig.getConfigurationAdminPath();
        mstrXMLTaxonomiesAdminPath = oConfig.getXMLTaxonomiesAdminPath();

        mfCategoryOwnerSuggest = oConfig.getCategoryOwnerSuggest();
        mstrSyncMode = oConfig.getSyncMode();

        mfImpersonateOnAssignment = oConfig.getImpersonateOnAssignment();

        mstrCiServerHostProd = oConfig.getCiServerHostProd();
        mstrCiServerHostDev = oConfig.getCiServerHostDev();
        
        mstrAutoUser = oConfig.getAutoUser();
        mstrManualUser = oConfig.getManualUser();
        
        mstrCategoryObjectType = oConfig.getCategoryObjectType();
        mstrTaxonomyObjectType = oConfig.getTaxonomyObjectType();

        return;
    }
    
    
    ////////////////////////////////////////////
    // PRIVATE DATA
    ////////////////////////////////////////////
    private boolean mfCiEnabled = false;
    private boolean mfCiClientEnabled = false;
    private boolean mfAutoProcessingEnabled = false;
    private boolean mfMAnualProcessingEnabled = false;

    private boolean mfAssignAsLink = false;
    private boolean mfAssignAsAttribute = false;
    
    private boolean mfManualWorkflow = false;
    private boolean mfAutoWorkflow = false;

    private boolean mfCategoryOwnerSuggest = false;

    private boolean mfImpersonateOnAssignment = false;

    /**
     * Initial values that setFromConfig replaces on each successful load.
     */
    private String mstrRootCategoryPath = "/Categories";
    private String mstrRootAdminPath = "/System/Applications/CI";
    private String mstrClassesAdminPath = null;
    private String mstrDocsetsAdminPath = null;
    private String mstrRunsAdminPath = null;
    private String mstrConfigurationAdminPath = null;
    private String mstrXMLTaxonomiesAdminPath = null;
    private String mstrSyncMode = "auto";
    private String mstrCiServerHostProd = "localhost";
    private String mstrCiServerHostDev = "localhost";
    
    private String mstrAutoUser = "cisautpr";
    private String mstrManualUser = "cismanpr";
    
    private String mstrCategoryObjectType = "dm_category";
    private String mstrTaxonomyObjectType = "dm_taxonomy";
    
    /**
     * Set only by initSysUser; it guards getSystemSessionMgr and drives the choice in
     * getSessionMgr.
     */
    private boolean mfIsSystemSessionEnabled = false;
    private IDfSessionManager mSysSessionMgr = null;
    /**
     * The caller-supplied manager, used to load the configuration and as the non-impersonating
     * choice.
     */
    private IDfSessionManager mSessionMgr = null;

    private String mstrDocbase = null;

    /**
     * Parsed from ci.dat; stays null unless impersonation on assignment is configured.
     */
    private SecureLoginInfo mSecureLoginInfo = null;
}
