/*
 * Runs a TEF action file against a repository through the CIS taxonomy manager. main reads its own
 * four required options and prints usage and returns if any is missing. Otherwise it opens a
 * session manager with those credentials, starts a CIS service on the repository and passes the
 * action file name to processTefAction.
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

public class TefUtil {
	private static final String kstrDocbaseNameParam = "-DOCBASE";
	private static final String kstrDocbaseUserParam = "-USERNAME";
	private static final String kstrDocbasePassParam = "-PASSWORD";
	
	private static final String kstrTefActionFile = "-TEFACTIONFILE";

	private static final String kstrTefUtil = "com.seldevia.ci.tools.TefUtil";

	public static void main(String[] strArgs)
	{
		try
		{
			// Process command line arguments
			CmdLineList oCmdLineList = new CmdLineList(strArgs);
			String strDocbaseName = oCmdLineList.get(kstrDocbaseNameParam);
			String strDocbaseUser = oCmdLineList.get(kstrDocbaseUserParam);
			String strPassword = oCmdLineList.get(kstrDocbasePassParam);
			String strTefActionFile = oCmdLineList.get(kstrTefActionFile);

			// Each option is tested separately, but all four cases print the same usage text,
			// which does not say which option is missing.
			if(strDocbaseName == null)
			{
				showUsage();
				return;
			} 
			if(strDocbaseUser == null)
			{
				showUsage();
				return;
			} 
			if(strPassword == null)
			{
				showUsage();
				return;
			}
			if(strTefActionFile == null)
			{
				showUsage();
				return;
			}

			// Establish Session
			IDfLoginInfo oLoginInfo = new DfLoginInfo();
			oLoginInfo.setUser(strDocbaseUser);
			oLoginInfo.setPassword(strPassword);
			IDfClient oDfClient = DfClient.getLocalClient();		
			IDfSessionManager oSessionMgr = oDfClient.newSessionManager();
			oSessionMgr.setIdentity(strDocbaseName, oLoginInfo);

			// Create CIS Session
			ICiService oCiService = (ICiService) oDfClient.newService(ICiService.class.getName(),oSessionMgr);
			oCiService.initialize(strDocbaseName);
			ITaxonomyMgr oTaxonomyMgr = oCiService.getTaxonomyMgr();
	
				// A CiException from the action file ends the run silently, without the fatal log
				// used below for other failures.
				try
				{
					// Process the TEF action file
	   	  			oTaxonomyMgr.processTefAction(strTefActionFile);
				}catch (CiException ie)
				{
					//Do nothing...
				}
		}
		catch(Throwable oT)
		{
			// The logging source is given as the class name string rather than a Class object.
			LogUtil.fatal(kstrTefUtil, "CI.TefUtil.ExceptionDuringProcessing", null, oT);
		}
	}
	
	private static void showUsage()
	{
		System.out.println
		(
			"\n" +
			"Usage: com.seldevia.ci.tools.TefUtil [parameters]\n" + 
			"\n" + 
			"Required parameters:\n" + 
			"\n" + 
			"-Docbase:name          DocBase Name\n" + 
			"-UserName:name         DocBase User\n" + 
			"-Password:pass         DocBase User's Password\n" + 
			"-TefActionFile:name    Name of Tef Action File\n" + 
			"\n" + 
			""
		);
	}
}
