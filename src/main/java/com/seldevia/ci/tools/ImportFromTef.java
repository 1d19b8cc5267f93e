/*
 * Imports the classes and taxonomies held in a TEF file into a repository. The inherited
 * CisScript.execute supplies the repository name and session manager. The execute override checks
 * that -TefFile names an existing regular file and hands it to importFromTef, which can also be
 * called directly with a caller's own manager. importFromTef starts a CIS service and opens a
 * TefImporter. It adds the /tef/class elements before the /tef/taxonomy elements, closes the
 * importer and logs the two counts.
 */
package com.seldevia.ci.tools;

import com.seldevia.ci.ICiService;
import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.ci.imp.TefFactory;
import com.seldevia.ci.imp.TefImporter;
import com.seldevia.ci.util.CmdLineList;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;

import java.io.File;

/**
 * Import utility that gets a TEF-formatted file and save those classes and/or
 * taxonomies into a repository.
 * 
 */
public class ImportFromTef extends CisScript {
    private static final String NAME = "tef2repository";
    private static final String HELP = "Use this script to import a taxonomy from a TEF file into the repository.";
    private static final String TEF_FILE_PARAM = "-TefFile";
    /**
     * Flagged required, so the usage line lists it without brackets.
     */
    private static final CisScript.Param[] PARAMS = new CisScript.Param[] {
        new CisScript.Param(TEF_FILE_PARAM+":filename",true, "Name of Tef file to import to repository, e.g. ./myTaxonomy.xml")
        };
    private static final String ALL_CLASSES_XPATH = "/tef/class";
    private static final String ALL_TAXONOMIES_XPATH = "/tef/taxonomy";

    private ImportFromTef() {
        super(NAME, HELP, PARAMS);
    }

    @Override
    protected void execute(CmdLineList args, String docbase,
            IDfSessionManager manager) throws Exception {
        String tefFileName = args.get(TEF_FILE_PARAM);
        if(tefFileName == null) {
            showUsage("No file name specified.");
            return;
        }
        File tefFile = new File(tefFileName);
        // A relative name resolves against the working directory. The absolute path in the message
        // shows where, for example, ./myTaxonomy.xml was looked for.
        if(!tefFile.isFile()) {
            showUsage("File \"" + tefFileName + "\" (absolute path \"" +
                    tefFile.getAbsolutePath() + "\") does not exist or is not a regular file.");
            return;
        }
        importFromTef(tefFile, docbase, manager);
    }

    /**
     * Main function for {@link ImportFromTef}.
     * 
     * @param args
     *            arguments
     */
    public static void main(String[] args) {
        ImportFromTef script = new ImportFromTef();
        script.execute(args);
    }

    /**
     * Utility function to import a TEF file into a repository.
     * @param tefFile
     *            an existing, readable TEF file.
     * @param repository
     *            repository name
     * @param manager
     *            repository session manager
     * @throws Exception if anything goes wrong
     */
    public static void importFromTef(File tefFile, String repository,
            IDfSessionManager manager) throws Exception {
        // Create CIS Session
        IDfClient oDfClient = DfClient.getLocalClient();    
        // Each call creates its own CIS service bound to the given manager and repository.
        ICiService oCiService = (ICiService) oDfClient.newService(ICiService.class.getName(), manager);
        oCiService.initialize(repository);
        ITaxonomyMgr oTaxonomyMgr = oCiService.getTaxonomyMgr();
        IConfigurationMgr oConfigMgr = oCiService.getConfigurationMgr();
        
        TefImporter oImporter = TefFactory.createImporter(tefFile,
                true, oConfigMgr, oTaxonomyMgr);
        oImporter.open();
        int classToAdd = oImporter.addClass(ALL_CLASSES_XPATH);
        int taxCatToAdd = oImporter.addTaxonomy(ALL_TAXONOMIES_XPATH, true);
        oImporter.close();
        // When both counts are zero, the file gave nothing to add. The error is only logged and no
        // exception is thrown, so callers cannot tell this case from the method's outcome.
        if(classToAdd == 0 && taxCatToAdd == 0) {
            LogUtil.error(ImportFromTef.class, "Tef.Error.NothingToImport", null, null);
        }
        else {
            // The message arguments are the class count first, then the taxonomy count.
            LogUtil.info(ImportFromTef.class, "Tef.Info.ImportResult",
                        new String[] { Integer.toString(classToAdd), Integer.toString(taxCatToAdd) }, null);
        }
    }
}
