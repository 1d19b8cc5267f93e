/*
 * Command-line entry point that synchronizes a named taxonomy, a named docset, or both, against a
 * host given as a type or a name. main reads its arguments through CmdLineList and requires
 * docbase, user, password and host, plus at least one of taxonomy or docset; otherwise it prints
 * usage. It logs in through a session manager, initializes the CI service, and resolves each name
 * to an object id using a short-lived session. It then passes each resolved id and the host to the
 * synchronizer and logs the returned status as text. Any throwable is logged as fatal.
 */
package com.seldevia.ci.tools;

import com.seldevia.ci.ICiService;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.ISynchronizer;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.util.CmdLineList;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;

public class SyncUtil
{
	private final static String kstrDocbaseNameParam = "-DOCBASE"; 
	private final static String kstrDocbaseUserParam = "-USERNAME";
	private final static String kstrDocbasePassParam = "-PASSWORD";
	private final static String kstrDocbaseTaxonomy = "-TAXONOMY";	
	private final static String kstrDocbaseDocset = "-DOCSET";
	private final static String kstrCisHost = "-HOST";
		
	private final static String kstrSyncUtil = "com.seldevia.ci.tools.SyncUtil";
	
	public static void main(String[] argv)
	{
		try
		{	
			// step 1 - get parameters
			String strDB;
			String strUsr;
			String strPwd;
			String strTaxonomy;
			String strDocset;			
			String strHost;
			
			CmdLineList oCLL = new CmdLineList(argv);
			strDB = oCLL.get(kstrDocbaseNameParam);	
			strUsr = oCLL.get(kstrDocbaseUserParam);
			strPwd = oCLL.get(kstrDocbasePassParam);
			strTaxonomy = oCLL.get(kstrDocbaseTaxonomy);
			strDocset = oCLL.get(kstrDocbaseDocset);
			strHost = oCLL.get(kstrCisHost);		
			
			// step 2 - check for completeness
			if(strDB == null)
			{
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
			if(strHost == null)
			{
				showUsage();
				return;
			}
			// This only rejects the case where both names are absent. When both are given, both
			// are synchronized, taxonomy first.
			if( !((strTaxonomy != null) || (strDocset != null)) )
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
			sessionMgr.setIdentity(strDB, loginInfo);
			ICiService iCIS = (ICiService)client.newService(ICiService.class.getName(), sessionMgr);
			iCIS.initialize(strDB);
			
			// Step 4 - get taxonomy and docset id's
			IDfId taxonomyId = null;
			IDfId docsetId = null;
			IDfSession session = null;
			try
			{
				// The session is taken only for the name lookups and is released in the finally
				// block, so it is returned even when a lookup throws.
				session = sessionMgr.getSession(strDB);
				
				if(strTaxonomy != null)
				{
					// The taxonomy is looked up by object_name, with the name passed through
					// DfUtil.toQuotedString. A null result is logged and leaves taxonomyId null,
					// which skips taxonomy synchronization below rather than failing the run.
					ITaxonomy oTax = (ITaxonomy)(session.getObjectByQualification(
						"dm_taxonomy where object_name=" + DfUtil.toQuotedString(strTaxonomy)));
					if(oTax == null)
					{
						LogUtil.error(kstrSyncUtil, 
							"CI.SyncUtil.NoTaxonomy", new String[]{strTaxonomy}, null); 	
					} else {				
						taxonomyId = oTax.getObjectId();
					}
				}
				if(strDocset != null)
				{
					IDocset oDocset = (IDocset)session.getObjectByQualification(
						"dm_docset where object_name=" + DfUtil.toQuotedString(strDocset));
					// As with the taxonomy, a missing docset is only logged; docsetId stays null
					// and the docset step is skipped.
					if(oDocset == null)
					{
						LogUtil.error(kstrSyncUtil, 
							"CI.SyncUtil.NoDocset", new String[]{strDocset}, null);					
					} else {				
						docsetId = oDocset.getObjectId();
					}
				}
			} finally {
				if(session != null)
					sessionMgr.release(session);
			}
						
			// Step 5 - bind to synchronizer
			
			ISynchronizer iS = iCIS.getSynchronizer();
			
			// Step 6 - synchronize
			
			if(taxonomyId != null)
			{	
				// Reached only when the lookup succeeded. A taxonomy name that was given but not
				// found still lets the run continue to the docset step.
				LogUtil.info(kstrSyncUtil,
					"CI.SyncUtil.SynchronizingTaxonomy", new String[]{strTaxonomy}, null);
				int syncStatus = iS.processTaxonomy(taxonomyId, strHost);
				String status;
				// The synchronizer's integer result is mapped to text for the log: 10 is
				// Synchronized, 20 Synchronized with Issues, 30 Not Synchronized, 40 Locked By
				// Another Process, and any other value Unknown. For example, a return of 20 logs
				// the taxonomy name with Synchronized with Issues.
				switch (syncStatus)
				{
					case 10 : status = "Synchronized"; break;				
					case 20 : status = "Synchronized with Issues"; break;				
					case 30 : status = "Not Synchronized"; break;			
					case 40 : status = "Locked By Another Process"; break;
					default : status = "Unknown"; break;
				}
				LogUtil.info(kstrSyncUtil, "CI.SyncUtil.CI.SyncUtil.TaxonomyStatus", new String[]{strTaxonomy,status}, null);
			}
			
			if(docsetId != null)
			{
				LogUtil.info(kstrSyncUtil, "CI.SyncUtil.SynchronizingDocset", new String[]{strDocset}, null);

				// The docset result goes through the same status mapping.
				int syncStatus = iS.processDocset(docsetId, strHost);
				String status;
				switch (syncStatus)
				{
					case 10 : status = "Synchronized"; break;				
					case 20 : status = "Synchronized with Issues"; break;				
					case 30 : status = "Not Synchronized"; break;			
					case 40 : status = "Locked By Another Process"; break;
					default : status = "Unknown"; break;
				}
				LogUtil.info(kstrSyncUtil, "CI.SyncUtil.CI.SyncUtil.DocsetStatus", 
					new String[]{strDocset,status}, null);				
			}			
		} catch(Throwable ex) {
			// Catching Throwable means a failure in login, lookup or synchronization ends the run
			// with a fatal log entry instead of an exception leaving main.
			LogUtil.fatal(kstrSyncUtil, "CI.SyncUtil.ExceptionDuringProcessing", null, ex);
		}		
	}
	private static void showUsage()
	{
		StringBuffer sbMessage = new StringBuffer();	

		sbMessage.append("\n");
		sbMessage.append("Usage: " + kstrSyncUtil + "\n");
		sbMessage.append("\n");
		sbMessage.append("Required parameters:\n");
		sbMessage.append("\n");
		sbMessage.append("-Docbase:name          DocBase Name\n");
		sbMessage.append("-UserName:name         DocBase User\n");
		sbMessage.append("-Password:pass         DocBase User's Password\n");
		sbMessage.append("-Host:type | name      Type (production|development|localhost) or Name of Host\n");
		sbMessage.append("-Taxonomy:name         Name of Taxonomy\n");
		sbMessage.append("    -- OR  --\n Docset:name           Name of Docset\n");
		sbMessage.append("\n");

		System.out.println(sbMessage.toString());
	}
}
