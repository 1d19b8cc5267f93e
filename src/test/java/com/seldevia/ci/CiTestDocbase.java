package com.seldevia.ci;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

import java.io.File;

/**
 * Test helper: a docbase in a temporary data directory, reached as a client program reaches it.
 */
public class CiTestDocbase
{
   public static final String DOCBASE = "cis";
   public static final String ADMIN = "ciadmin";

   /** Points the repository client at a data directory of the test (before any docbase is used). */
   public static void useDataDir(File dataDir)
   {
      System.setProperty("dfc.data.dir", dataDir.getAbsolutePath());
   }

   public static IDfSessionManager sessionManager(String user) throws Exception
   {
      IDfLoginInfo oLoginInfo = new DfLoginInfo();
      oLoginInfo.setUser(user);
      oLoginInfo.setPassword(user + "-password");
      IDfSessionManager oSessionMgr = DfClient.getLocalClient().newSessionManager();
      oSessionMgr.setIdentity(DOCBASE, oLoginInfo);
      return oSessionMgr;
   }

   public static ICiService service(String user) throws Exception
   {
      ICiService oService = (ICiService) DfClient.getLocalClient().newService(ICiService.class.getName(), sessionManager(user));
      oService.initialize(DOCBASE);
      return oService;
   }

   /** The service of the docbase's owner, on a docbase enabled for CI with both servers at serverHost. */
   public static ICiService enabled(File dataDir, String serverHost) throws Exception
   {
      useDataDir(dataDir);
      ICiService oService = service(ADMIN);
      oService.enableDocbase("/Categories", "/System/Applications/CI", serverHost, serverHost);
      return oService;
   }
}
