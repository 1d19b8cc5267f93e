/*
 * Command-line entry point that logs in to a docbase with a user name and password, then has the
 * taxonomy manager process a TEF action file. main reads four delimited arguments through
 * CmdLineList and prints usage and returns if any is absent. Otherwise it builds a session manager
 * holding the login identity, creates and initializes the CI service for that docbase, and hands
 * the file name to the taxonomy manager. Any throwable raised along the way is logged as fatal
 * rather than propagated.
 */
package com.seldevia.ci.tools;

import com.seldevia.ci.CiException;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.ci.util.CmdLineList;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

public class TefUtil
{
	/**
	 * These keys are upper case, but the command line need not be: CmdLineList upper-cases both
	 * stored keys and lookups, so -Docbase:x matches.
	 */
	private final static String kstrDocbaseNameParam = "-DOCBASE"; 
	private final static String kstrDocbaseUserParam = "-USERNAME";
	private final static String kstrDocbasePassParam = "-PASSWORD";
	private final static String kstrTefActionFile = "-TEFACTIONFILE";
		
	private final static String kstrTefUtil = "com.seldevia.ci.tools.TefUtil";
	
	public static void main(String[] argv)
	{
		try
		{	
			// step 1 - get parameters
			String strDB;
			String strUsr;
			String strPwd;
			String strTefActionFile;
			
			CmdLineList oCLL = new CmdLineList(argv);
			strDB = oCLL.get(kstrDocbaseNameParam);	
			strUsr = oCLL.get(kstrDocbaseUserParam);
			strPwd = oCLL.get(kstrDocbasePassParam);
			strTefActionFile = oCLL.get(kstrTefActionFile);

			// step 2 - check for completeness
			if(strDB == null)
			{
				// Each missing parameter ends the run after printing usage, so nothing is
				// contacted until all four are present.
				showUsage();
				return;
			}
			if(strUsr == null)
			{
				showUsage();
				return;
			}
			if(strPwd == null)
			{
				showUsage();
				return;
			}
			if(strTefActionFile == null)
			{
				showUsage();
				return;
			}
			
			// step 3 - get client
			IDfLoginInfo loginInfo = new DfLoginInfo();
			loginInfo.setUser(strUsr);
			loginInfo.setPassword(strPwd);
	
			IDfClient client = DfClient.getLocalClient();
			IDfSessionManager sessionMgr = client.newSessionManager();
			// The identity is registered for the docbase before the service is created, so the
			// service receives a session manager that already holds the credentials.
			sessionMgr.setIdentity(strDB, loginInfo);
			ICiService iCIS = (ICiService)client.newService(ICiService.class.getName(), sessionMgr);
			iCIS.initialize(strDB);
			
			// Step 4 - bind to taxonomy manager
			ITaxonomyMgr iT = iCIS.getTaxonomyMgr();
			
			// Step 5 - process TEF file action file
			try {
				iT.processTefAction(strTefActionFile);
			} catch (CiException cie) {
				// A CiException from processing ends main quietly here; only other throwables
				// reach the fatal log below.
				return;
			}
					
		} catch(Throwable ex) {
			LogUtil.fatal(kstrTefUtil, "CI.TefUtil.ExceptionDuringProcessing", null, ex);
		}		
	}
	private static void showUsage()
	{
		StringBuffer sbMessage = new StringBuffer();	

		sbMessage.append("\n");
		sbMessage.append("Usage: " + kstrTefUtil + " [parameters]\n");
		sbMessage.append("\n");
		sbMessage.append("Required parameters:\n");
		sbMessage.append("\n");
		sbMessage.append("-Docbase:name          DocBase Name\n");
		sbMessage.append("-UserName:name         DocBase User\n");
		sbMessage.append("-Password:pass         DocBase User's Password\n");
		sbMessage.append("-TefActionFile:name    Name of Tef Action File\n");
		sbMessage.append("\n");

		System.out.println(sbMessage.toString());
	}
}
