/*
 * Starts two CisTestServer instances, each in its own temporary home, and enables a docbase that
 * points at them as production and test servers. It then stores a system user through
 * updateSystemUserInfo and reads ci.dat back. The password must not appear there as plain UTF-8
 * text, yet SecureLoginInfo must rebuild from it a session manager that logs in as that user.
 * After impersonation is turned on in the saved config, the configuration manager's session
 * manager must log in as the same user. Once both servers have stopped, each server home's
 * cis.properties must hold the login and password.
 */
package com.seldevia.ci.imp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.cis.service.internal.adapter.dfc.DfcUserCredentials;
import com.seldevia.cis.service.internal.command.InternalCommand;
import com.seldevia.cis.service.server.CisTestServer;
import com.seldevia.cis.shared.config.CISProperties;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.File;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The system user goes into ci.dat and to both CIS servers; the servers answer their version. */
class SystemUserTest
{
   @TempDir
   File m_dataDir;

   @TempDir
   File m_prodHome;

   @TempDir
   File m_devHome;

   @Test
   void theSystemUserReachesCiDatAndBothServers() throws Exception
   {
      // Each server gets its own home, so the credentials check at the end reads two separate
      // cis.properties files.
      CisTestServer oProd = new CisTestServer(m_prodHome, CiTestDocbase.DOCBASE);
      CisTestServer oDev = new CisTestServer(m_devHome, CiTestDocbase.DOCBASE);
      oProd.start();
      oDev.start();
      try
      {
         CiTestDocbase.useDataDir(m_dataDir);
         ICiService oService = CiTestDocbase.service(CiTestDocbase.ADMIN);
         // The servers' ports become the production and test host strings, and getVersion below
         // must reach each server and get the commands version back.
         oService.enableDocbase("/Categories", "/System/Applications/CI", "localhost:" + oProd.m_port, "localhost:" + oDev.m_port);
         assertEquals(String.valueOf(InternalCommand.COMMANDS_VERSION), oService.getVersion(ICiService.PROD_CIS_SERVER));
         assertEquals(String.valueOf(InternalCommand.COMMANDS_VERSION), oService.getVersion(ICiService.TEST_CIS_SERVER));

         oService.updateSystemUserInfo("/System/Applications/CI", "cisys", "s3cret");

         IDfSessionManager oSessionMgr = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
         IDfSession oSession = oSessionMgr.getSession(CiTestDocbase.DOCBASE);
         try
         {
            IDfSysObject oCiDat = (IDfSysObject) oSession.getObjectByPath("/System/Applications/CI/ci.dat");
            byte[] aContent = oCiDat.getContent().readAllBytes();
            // Only the plain text is checked here; the same bytes must still decode through
            // SecureLoginInfo on the next line.
            assertFalse(new String(aContent, "UTF-8").contains("s3cret"));
            // SecureLoginInfo reads from a DataInputStream, so the whole content array is wrapped
            // unchanged.
            SecureLoginInfo oLogin = new SecureLoginInfo(new DataInputStream(new ByteArrayInputStream(aContent)));
            IDfSessionManager oSysSessionMgr = oLogin.getSessionMgr(DfClient.getLocalClient(), CiTestDocbase.DOCBASE);
            IDfSession oSysSession = oSysSessionMgr.getSession(CiTestDocbase.DOCBASE);
            assertEquals("cisys", oSysSession.getLoginUserName());
            oSysSessionMgr.release(oSysSession);

            ICiConfig oConfig = DocbaseUtil.findConfig(oSession);
            // Saved before the impersonating session manager is requested below; the test expects
            // that manager to log in as the system user.
            oConfig.setImpersonateOnAssignment(true);
            oConfig.save();
         }
         finally
         {
            oSessionMgr.release(oSession);
         }

         // The true argument is paired with the flag saved above, and the session it gives must
         // belong to the system user.
         IDfSessionManager oImpersonated = oService.getConfigurationMgr().getSessionMgr(true);
         IDfSession oSysSession = oImpersonated.getSession(CiTestDocbase.DOCBASE);
         try
         {
            assertEquals("cisys", oSysSession.getLoginUserName());
         }
         finally
         {
            oImpersonated.release(oSysSession);
         }
      }
      finally
      {
         // a stop command waits for the commands before it
         assertTrue(oProd.stop());
         assertTrue(oDev.stop());
      }
      // Runs after both servers have stopped, and the comment above stop says a stop waits for
      // earlier commands, so the files hold what updateSystemUserInfo sent.
      for (File oHome : new File[] { m_prodHome, m_devHome })
      {
         DfcUserCredentials oStored = new DfcUserCredentials(CiTestDocbase.DOCBASE, new CISProperties(new File(oHome, "cis.properties")));
         assertEquals("cisys", oStored.getLogin());
         assertEquals("s3cret", oStored.getPassword());
      }
   }
}
