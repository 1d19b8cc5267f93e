/*
 * Exports one taxonomy and the category classes it uses from a repository to TEF XML files in the
 * working directory. main reads its own options rather than going through CisScript, opens a
 * session manager, and starts a CIS service whose taxonomy and configuration managers feed a
 * TefExporter. Two DQL queries run on one session, which is released before exporting. They find
 * the taxonomy's own class and the distinct classes of its categories. -SINGLETEFFILE chooses
 * whether classes go into the taxonomy file ahead of the taxonomy or into one file each.
 */
package com.seldevia.ci.tools;

import com.seldevia.ci.ICiService;
import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.ci.imp.TefExporter;
import com.seldevia.ci.imp.TefFactory;
import com.seldevia.ci.util.CmdLineList;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

public class ExportToTef {
    private static final String DOCBASE_PARAM = "-DOCBASE";
    private static final String USER_PARAM = "-USERNAME";
    private static final String PASSWORD_PARAM = "-PASSWORD";
    private static final String TAXONOMY_NAME = "-TAXNAME";
    private static final String SINGLE_TEF_FILE = "-SINGLETEFFILE";
    private static final String XSD_FILE = "-XSDFILE";

    public static void main(String[] strArgs)
    {
	try {
	    // Process command line arguments
	    CmdLineList oCmdLineList = new CmdLineList(strArgs);
	    String strDocbaseName = oCmdLineList.get(DOCBASE_PARAM);
	    String strDocbaseUser = oCmdLineList.get(USER_PARAM);
	    String strPassword = oCmdLineList.get(PASSWORD_PARAM);
	    String strTaxonomyName = oCmdLineList.get(TAXONOMY_NAME);
	    String strXsdFileName = oCmdLineList.get(XSD_FILE);
	    String strSingleTefFile = oCmdLineList.get(SINGLE_TEF_FILE);
	    // Defaults to a single file. When the option is present, Boolean.valueOf makes anything
	    // other than "true", ignoring case, mean separate files.
	    boolean singleTefFile = true;
	    if (strSingleTefFile != null) {
			singleTefFile = Boolean.valueOf(strSingleTefFile);
	    }

	    // The XSD and single-file options are optional; the other four must all be present.
	    if(strDocbaseName == null || strDocbaseUser == null || strPassword == null || strTaxonomyName == null) {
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
	    IConfigurationMgr oConfigMgr = oCiService.getConfigurationMgr();	  
	    // For -TAXNAME:Products the taxonomy is written to Products.taxonomy.xml, relative to the
	    // working directory.
	    String fileName = String.format("%s.taxonomy.xml", strTaxonomyName);
	    File fileToExport = new File(fileName);
	    String classNameOfTaxonomy = null;
	    Set<String> classesOfTaxonomy = new HashSet<String>(101);
	    IDfSession session = null;
	    IDfCollection collection = null;
	    // Single quotes are doubled so the taxonomy name stays a DQL literal
	    String escapedTaxonomyName = strTaxonomyName.replace("'", "''");
	    try {
		session = oSessionMgr.getSession(strDocbaseName);
		
		String taxonomyClassQuery = String.format("select a.\"object_name\" from \"dm_category_class\" a, \"dm_taxonomy\" b where a.r_object_id=b.class_id and b.object_name='%s'", escapedTaxonomyName);
		collection = executeQuery(session, taxonomyClassQuery);
		// Only the first matching row is used. With no match the class name stays null and is
		// passed as is to exportTaxonomy.
		if(collection.next()) {
		    classNameOfTaxonomy = collection.getString("object_name");
		}
		collection.close();
		// Nulled after closing so the finally block does not close it a second time.
		collection = null;
		
		// get list of all class_names for the taxonomy to export
		String taxLocation = oConfigMgr.getRootCategoryPath();
		// Matches categories in folders below rootPath/taxonomyName, or the dm_taxonomy object of
		// that name, and keeps the distinct class names they use. The set drops any repeats left.
		String classNamesQuery = String.format("select distinct a.\"object_name\" from \"dm_category_class\" a, \"dm_category\" b where a.r_object_id=b.class_id AND b.class_id IN " +
								"(select distinct class_id from dm_category where folder('%s/%s', descend) or object_name='%s' and type(\"dm_taxonomy\"))",
								taxLocation, escapedTaxonomyName, escapedTaxonomyName);
		collection = executeQuery(session, classNamesQuery);
		while(collection.next()) {
		    String className = collection.getString("object_name");
		    classesOfTaxonomy.add(className);
		}
	    } finally {
		if(collection != null) {
		    collection.close();
		}
		// The session is released before exporting; the exporter is given the manager objects
		// rather than this session.
		if(session != null) {
		    oSessionMgr.release(session);
		}
	    }
	    

	    // The XSD name is passed as read, so it is null when -XSDFILE is absent.
	    TefExporter oExporter = TefFactory.createExporter(fileToExport,
			strXsdFileName, oConfigMgr, oTaxonomyMgr);
	    
		oExporter.open();
			    
		// In single-file mode the classes are written into the open taxonomy file before the
		// taxonomy itself.
		if(singleTefFile) {
		    // export all classes first
		    for(String className : classesOfTaxonomy) {
			oExporter.exportClass(className);
		    }		    
		}

		oExporter.exportTaxonomy(strTaxonomyName, classNameOfTaxonomy, true, true, -1 );
		
		oExporter.close();
	    
		// Per-class files are written only after the taxonomy file is closed. Class X goes to
		// X.class.xml, with the same XSD setting.
		if(!singleTefFile) {
		    // export classes individually
		    for(String className : classesOfTaxonomy) {
			String classFileName = String.format("%s.class.xml", className);
			File classFileToExport = new File(classFileName);
			TefExporter classExporter = TefFactory.createExporter(classFileToExport, strXsdFileName, oConfigMgr, oTaxonomyMgr);
			classExporter.open();
			classExporter.exportClass(className);
			classExporter.close();
		    }
		}
	    }

	    catch(Throwable oT)
	    {
		// Any Throwable from the steps above is logged as fatal, and main then returns normally.
		LogUtil.fatal(ExportToTef.class, "Exception during processing", null, oT);
	    }
	}

    private static void showUsage() {
	System.out.println("\n" +
			   "Usage: com.seldevia.ci.tools.ExportToTef [parameters]\n" + 
			   "\n" + 
			   "Required parameters:\n" + 
			   "\n" + 
			   "-Docbase:name          DocBase Name\n" + 
			   "-UserName:name         DocBase User\n" + 
			   "-Password:pass         DocBase User's Password\n" + 
			   "-TaxName:name          Object Name of Taxonomy to Export\n" +
			   "Optional parameters:\n" +
			   "\n" +
			   "-SingleTefFile:true|false  Controls whether to export the taxonomy's class(es) in into the same\n" +
			   "                           tef file a the taxonomy or seperate tef files for each class. Default is true.\n" +
			   "-XsdFile:filename      Path and name to the xsd file to use for schema validation. Default is no schema validation.\n" +
			   "\n" +
			   "");
    }

    /**
     * Runs the SELECTs with DF_EXEC_QUERY; the caller must close the returned collection.
     */
    private static IDfCollection executeQuery(IDfSession session, String classQuery) throws DfException {
	DfQuery qry = new DfQuery();
	qry.setDQL(classQuery);
	return qry.execute(session, IDfQuery.DF_EXEC_QUERY);
    }

}
