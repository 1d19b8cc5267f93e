/*
 * Loads the repository's CI configuration into fields and hands out user or system session
 * managers for it. The constructor runs initConfiguration, which takes one session from the
 * caller's manager and copies every setting from the config object found by
 * DocbaseUtil.findConfig. Only when impersonation on assignment is on does it then read a ci.dat
 * object under the root admin path and build a second, system session manager. The getters return
 * cached field values and never query the repository again; reloadConfig refreshes the settings
 * but leaves the system session state as it was at construction. Failures surface as CiException
 * wrapping DfException or IOException.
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

public class ConfigurationMgr implements IConfigurationMgr
{
  /**
   * These defaults hold only until loadConfiguration runs; a successful constructor replaces every
   * one of them from the config, including the admin paths that start as null.
   */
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
   * Set only by initSysUser; it is true only after ci.dat was found and parsed, and it gates both
   * getSessionMgr and getSystemSessionMgr.
   */
  private boolean mfIsSystemSessionEnabled = false;
  private IDfSessionManager mSysSessionMgr = null;

  private IDfSessionManager mSessionMgr = null;
  private String mstrDocbase = null;

  /**
   * Built from ci.dat by parseSysUserFile and used by initSysSessionMgr to create mSysSessionMgr.
   */
  private SecureLoginInfo mSecureLoginInfo = null;

  public ConfigurationMgr(IDfSessionManager sessionMgr, String strDocbase) 
    throws CiException
  {
    mstrDocbase = strDocbase;
    mSessionMgr = sessionMgr;
    initConfiguration();
  }

  public void initConfiguration()
    throws CiException
  {
    IDfSession s = null;
    try 
    {
      // The order below matters: initSysUser reads mfImpersonateOnAssignment and the root admin
      // path that loadConfiguration has just set, and initSysSessionMgr needs the flag and login
      // info that initSysUser produces.
      s = mSessionMgr.getSession(mstrDocbase);
      loadConfiguration(s);
      initSysUser(s);
      initSysSessionMgr(s);
    }
    catch ( DfException e ) 
    {
      throw new CiException(e);
    }
    finally 
    {
      // Releasing in finally returns the session to the caller's manager even when loading throws,
      // so a failed construction does not keep a session.
      if (s != null) 
      {
        mSessionMgr.release(s);
        s = null;
      }
    }
  }

  public boolean isCiEnabled() throws CiException
  { 
    return mfCiEnabled; 
  }

  public boolean isCiClientEnabled() throws CiException 
  {
    return mfCiClientEnabled; 
  }

  // make sure CI client is enabled (always check this before invoking)
  public boolean isAutoProcessingEnabled() throws CiException 
  {
    return mfAutoProcessingEnabled; 
  }

  // make sure CI client is enabled (always check this before invoking)
  public boolean isManualProcessingEnabled() throws CiException 
  {
    return mfMAnualProcessingEnabled; 
  }

  public boolean getAssignAsLink() throws DfException 
  { 
    return mfAssignAsLink; 
  }

  public boolean getAssignAsAttribute() throws DfException 
  { 
    return mfAssignAsAttribute; 
  }

  public boolean getManualWorkflow() throws DfException 
  { 
    return mfManualWorkflow; 
  }

  public boolean getAutoWorkflow() throws DfException 
  { 
    return mfAutoWorkflow; 
  }

  public boolean getCategoryOwnerSuggest() throws DfException 
  { 
    return mfCategoryOwnerSuggest; 
  }

  public String getRootCategoryPath() throws CiException
  { 
    return mstrRootCategoryPath; 
  }

  public String getRootAdminPath() throws CiException
  { 
    return mstrRootAdminPath; 
  }

  public String getClassesAdminPath() throws CiException
  { 
    return mstrClassesAdminPath; 
  }

  public String getDocsetsAdminPath() throws CiException
  { 
    return mstrDocsetsAdminPath; 
  }

  public String getRunsAdminPath() throws CiException
  { 
    return mstrRunsAdminPath; 
  }

  public String getConfigurationAdminPath() throws CiException
  { 
    return mstrConfigurationAdminPath; 
  }

  public String getXMLTaxonomiesAdminPath() throws CiException
  { 
    return mstrXMLTaxonomiesAdminPath; 
  }

  public boolean canSuggest() 
  {
    return false;
  }

  public String getAutoUser() 
  {
    return mstrAutoUser;
  }

  public String getManualUser() 
  {
    return mstrManualUser;
  }

  public boolean getImpersonateOnAssignment() throws DfException 
  { 
    return mfImpersonateOnAssignment; 
  }

  public String getSyncMode() 
  {
    return mstrSyncMode;
  }

  public String getCiServerHostDev() 
  {
    return mstrCiServerHostDev;
  }

  public String getCiServerHostProd() 
  {
    return mstrCiServerHostProd;
  }

  public String getCategoryObjectType() 
  {
    return mstrCategoryObjectType;
  }

  public String getTaxonomyObjectType() 
  {
    return mstrTaxonomyObjectType;
  }

  /**
   * Maps a numeric confidence to a label by descending thresholds, for example 80 gives "high", 30
   * gives "medium", 5 gives "supporting" and -1 gives "exclude".
   */
  public String numToStrConfidence(int nconf) 
  {
    String s = "high";
    if ( nconf >= 75)
      s = "high";
    else if ( nconf >= 20)
      s = "medium";
    else if ( nconf >= 15)
      s = "medium";
    else if ( nconf >= 15)
      s = "low";
    else if ( nconf >= 0)
      s = "supporting";
    else
      s = "exclude";

    return s;
  }

  /**
   * Labels are matched case-sensitively; an unrecognised label such as "High" falls back to 75,
   * and a null label throws NullPointerException from equals. "medium" gives 50, which
   * numToStrConfidence maps back to "medium".
   */
  public int strToNumConfidence(String sconf) 
  {
    int x= 75;
    if ( sconf.equals("high"))
      x = 75;
    else if ( sconf.equals("low"))
      x = 15;
    else if ( sconf.equals("medium"))
      x = 50;
    else if ( sconf.equals("supporting"))
      x = 0;
    else if ( sconf.equals("exclude"))
      x = -100;

    return x;
  }

  public String getDocbaseName()
  {
    return mstrDocbase;
  }

  public boolean isSystemSessionEnabled()
  {
    return mfIsSystemSessionEnabled;
  }

  /**
   * When the system session is disabled, a request for it silently gets the user manager, so
   * callers cannot count on system rights from this method alone.
   */
  public IDfSessionManager getSessionMgr(boolean fUseSystem)
  {
    if (mfIsSystemSessionEnabled && fUseSystem)
    {
      return getSystemSessionMgr();
    }
    else
    {
      return mSessionMgr;
    }
  }

  /**
   * Unlike getSessionMgr, this fails with a RuntimeException when the system session is disabled.
   */
  public IDfSessionManager getSystemSessionMgr() 
  { 
    checkSystemSessionEnabled();
    return mSysSessionMgr; 
  }

  /**
   * Only the settings are reread; if the new config turns impersonation on or off, the system
   * session flag and manager keep their values from construction.
   */
  public void reloadConfig(IDfSession s) throws CiException
  {
    loadConfiguration(s);
  }

  private void checkSystemSessionEnabled()
  {
    if (!mfIsSystemSessionEnabled)
    {
      throw new RuntimeException(CiRes.getString("CI.Error.InvalidSystemSessionRequest"));
    }
  }

  private void initSysUser(IDfSession s) throws CiException
  {
    try
    {
      // Clearing the flag first means any early return or exception leaves the system session
      // disabled.
      mfIsSystemSessionEnabled = false;
      if (!mfImpersonateOnAssignment)
      {
        return;
      }

      // With the default root admin path this is "/System/Applications/CI/ci.dat"; the root path
      // itself comes from the config loaded just before.
      String strDatFile = getRootAdminPath() + "/" + "ci.dat";
      IDfSysObject so = null;
      String contentFile = null;
      boolean fSuccess = true;

      so = (IDfSysObject)s.getObjectByPath(strDatFile);
      if (so == null) fSuccess = false;
      if (fSuccess)
      {
        // A missing object or an empty returned file path both lead to the CI_E_INIT_ERROR below,
        // which names the path and the docbase.
        contentFile = so.getFile(null);
        if (contentFile == null || contentFile.length() == 0)
        {
          fSuccess = false;
        }
      }

      if (fSuccess)
      {
        parseSysUserFile(new File(contentFile));
      }

      if (!fSuccess)
      {
        throw new CiException(CiException.CI_E_INIT_ERROR,
          CiRes.getString("CI.Error.CannotFindSysUserFile", strDatFile, s.getDocbaseName()));
      }

      // Reached only after parseSysUserFile returned without throwing.
      mfIsSystemSessionEnabled = true;

    }
    catch (DfException e)
    {
      throw new CiException(e);
    }
    catch (IOException e)
    {
      throw new CiException(e);
    }
  }

  /**
   * Wraps the file in buffered and data streams and passes them to the SecureLoginInfo
   * constructor; an IOException from opening or reading is converted to CiException by
   * initSysUser.
   */
  private void parseSysUserFile(File f) 
    throws IOException
  {
    FileInputStream fis = new FileInputStream(f);
    BufferedInputStream bis = new BufferedInputStream(fis);
    DataInputStream dis = new DataInputStream(bis);
    mSecureLoginInfo = new SecureLoginInfo(dis);
  }

  private void initSysSessionMgr(IDfSession s)
    throws CiException
  {
    try
    {
      // Skipped when initSysUser did not enable the system session, which leaves mSysSessionMgr
      // null.
      if (! mfIsSystemSessionEnabled)
      {
        return;
      }

      // The system manager is bound to the local client and to the docbase of the session used for
      // loading.
      mSysSessionMgr = mSecureLoginInfo.getSessionMgr(DfClient.getLocalClient(), s.getDocbaseName());
    }
    catch (DfException e)
    {
      throw new CiException(e);
    }
    catch (IOException e)
    {
      throw new CiException(e);
    }

  }

  private void loadConfiguration(IDfSession s)
    throws CiException 
  {
    ICiConfig cnf = null;
    try 
    {
      // A null result is reported as CI_E_CONFIG_LOAD, while a DfException during the lookup is
      // wrapped instead.
      cnf = DocbaseUtil.findConfig(s);
      if (cnf == null) 
      {
        throw new CiException(CiException.CI_E_CONFIG_LOAD,
          CiRes.getString("CI.Error.ConfigLoadError")); 
      }
      else 
      {
        setFromConfig(cnf);
      }
    }
    catch ( DfException e ) 
    {
      throw new CiException(e);
    }
  }

  /**
   * Copies every config value over the current fields without checks, so a null path in the config
   * becomes a null getter result; mfIsSystemSessionEnabled is not touched here.
   */
  private void setFromConfig(ICiConfig source) throws DfException
  {
    mfCiEnabled = source.getCiEnabled();
    mfCiClientEnabled = source.getCiClientEnabled();
    mfAutoProcessingEnabled = source.getAutoProcEnabled();
    mfMAnualProcessingEnabled = source.getManualProcEnabled();
    mfAssignAsLink = source.getAssignAsLink();
    mfAssignAsAttribute = source.getAssignAsAttribute();
    mfManualWorkflow = source.getManualWorkflow();
    mfAutoWorkflow = source.getAutoWorkflow();
    mstrRootCategoryPath = source.getRootCategoryPath();
    mstrRootAdminPath = source.getRootAdminPath();
    mstrClassesAdminPath = source.getClassesAdminPath();
    mstrDocsetsAdminPath = source.getDocsetsAdminPath();
    mstrRunsAdminPath = source.getRunsAdminPath();
    mstrConfigurationAdminPath = source.getConfigurationAdminPath();
    mstrXMLTaxonomiesAdminPath = source.getXMLTaxonomiesAdminPath();
    mfCategoryOwnerSuggest = source.getCategoryOwnerSuggest();
    mstrSyncMode = source.getSyncMode();
    mfImpersonateOnAssignment = source.getImpersonateOnAssignment();
    mstrCiServerHostProd = source.getCiServerHostProd();
    mstrCiServerHostDev = source.getCiServerHostDev();
    mstrAutoUser = source.getAutoUser();
    mstrManualUser = source.getManualUser();
    mstrCategoryObjectType = source.getCategoryObjectType();
    mstrTaxonomyObjectType = source.getTaxonomyObjectType();
  }
}
