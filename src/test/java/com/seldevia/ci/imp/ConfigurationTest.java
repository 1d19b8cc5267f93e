/*
 * Enables a test docbase, checks the configuration manager's first answers, then edits and saves
 * the dm_ci_config object through a separate admin session. Afterwards it checks that the manager
 * obtained before the save, and the service itself, report the new values. The save happens
 * through the repository object and not through the manager, so the final assertions test that the
 * manager reloads.
 */
package com.seldevia.ci.imp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;

import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The configuration manager answers the saved dm_ci_config and reloads when it is saved again. */
class ConfigurationTest
{
   /**
    * JUnit gives each test a fresh directory, which is passed to enabled as the data directory.
    */
   @TempDir
   File m_dataDir;

   @Test
   void theServiceReloadsASavedConfiguration() throws Exception
   {
      // The host string given here is what getCiServerHostDev returns until the config is changed
      // below.
      ICiService oService = CiTestDocbase.enabled(m_dataDir, "localhost:8079");
      IConfigurationMgr oConfigMgr = oService.getConfigurationMgr();
      assertTrue(oConfigMgr.isAutoProcessingEnabled());
      assertEquals("/System/Applications/CI/Classes", oConfigMgr.getClassesAdminPath());
      assertEquals("localhost:8079", oConfigMgr.getCiServerHostDev());
      assertEquals("cisautpr", oConfigMgr.getAutoUser());

      IDfSessionManager oSessionMgr = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
      IDfSession oSession = oSessionMgr.getSession(CiTestDocbase.DOCBASE);
      try
      {
         // Edited through the repository object, not the manager, so the later assertions exercise
         // the reload.
         ICiConfig oConfig = DocbaseUtil.findConfig(oSession);
         oConfig.setAutoProcEnabled(false);
         oConfig.setCiServerHostDev("devhost:8080");
         oConfig.save();
      }
      finally
      {
         oSessionMgr.release(oSession);
      }

      // oConfigMgr is the instance fetched before the save; asserting on it shows it reloads
      // rather than keeping the old values.
      assertFalse(oConfigMgr.isAutoProcessingEnabled());
      assertFalse(oService.isCiAutoProcessingEnabled());
      assertEquals("devhost:8080", oService.getConfigurationMgr().getCiServerHostDev());
   }
}
