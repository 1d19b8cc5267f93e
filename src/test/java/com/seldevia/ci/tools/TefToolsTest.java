/*
 * Drives TefUtil, ImportFromTef and ExportToTef through their main methods with the sample files
 * under src/main/conf/tef, each test on a docbase freshly enabled under its own temporary
 * directory. The first test runs a copy of the sample action file whose paths are rewritten to
 * absolute ones, then checks the resulting categories and the export file. The round-trip test
 * imports the sample and records dump. It then exports in a separate program started by run,
 * imports that export into a second docbase and requires the same dump. The last test imports a
 * sample whose category evidence names a category that does not exist. dump writes every class and
 * category as one line of text, with paths and values as its helpers, and sorts the lines.
 */
package com.seldevia.ci.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.IEvidenceElement;
import com.seldevia.ci.IEvidenceSet;
import com.seldevia.ci.ILanguageInfo;
import com.seldevia.ci.IQualifier;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfId;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The TEF tools run through their main as the README runs them: TefUtil with the sample action
 * file, ExportToTef (in its own program: it writes into its working directory) and ImportFromTef.
 */
class TefToolsTest
{
   /**
    * Relative path, so the tests must run with the project root as the working directory.
    */
   static final File SAMPLES = new File("src/main/conf/tef");
   static final String HOST = "localhost:8079";

   @TempDir
   File m_dir;

   @Test
   void tefUtilRunsTheSampleActionFile() throws Exception
   {
      ICiService oService = CiTestDocbase.enabled(new File(m_dir, "docbases"), HOST);
      File oExport = new File(m_dir, "Zoo.export.xml");
      // The sample refers to the taxonomy file relative to the project and to an export under
      // cis-home; both become absolute paths, so the export lands in the temporary directory.
      String strActions = new String(Files.readAllBytes(new File(SAMPLES, "actions.xml").toPath()), StandardCharsets.UTF_8)
            .replace("src/main/conf/tef/Zoo.taxonomy.xml", new File(SAMPLES, "Zoo.taxonomy.xml").getAbsolutePath())
            .replace("cis-home/Zoo.export.xml", oExport.getAbsolutePath());
      File oActions = new File(m_dir, "actions.xml");
      Files.write(oActions.toPath(), strActions.getBytes(StandardCharsets.UTF_8));

      TefUtil.main(new String[] { "-Docbase:cis", "-UserName:ciadmin", "-Password:secret",
            "-TefActionFile:" + oActions.getPath() });

      IDfSessionManager oSessionMgr = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
      IDfSession oSession = oSessionMgr.getSession(CiTestDocbase.DOCBASE);
      try
      {
         ITaxonomyMgr oMgr = oService.getTaxonomyMgr();
         // added with the link Pets -> Cats, relinked to Mammals only, Pets deleted
         ICategory oCats = (ICategory) oSession.getObjectByPath("/Categories/Zoo/Mammals/Cats");
         // After the action file runs, Cats has a single path; the removal of Pets is checked on
         // the next line.
         assertEquals(Arrays.asList("/Categories/Zoo/Mammals/Cats"), oMgr.getParentPathList(oCats));
         assertNull(oSession.getObjectByPath("/Categories/Zoo/Pets"));
         // Zoo is left with Mammals as its only child.
         assertEquals(1, oMgr.getChildIdList((ICategory) oSession.getObjectByPath("/Categories/Zoo")).size());
         String strExport = new String(Files.readAllBytes(oExport.toPath()), StandardCharsets.ISO_8859_1);
         // The export is read as ISO-8859-1 and must name the class and Cats, with no trace of
         // Pets.
         assertTrue(strExport.contains("<class name=\"Animals\">") && strExport.contains("name=\"Cats\""), strExport);
         assertFalse(strExport.contains("Pets"), strExport);
      }
      finally
      {
         oSessionMgr.release(oSession);
      }
   }

   @Test
   void anExportedTaxonomyImportsIntoAnEmptyDocbaseAsItWas() throws Exception
   {
      File oFirst = new File(m_dir, "first");
      CiTestDocbase.enabled(oFirst, HOST);
      ImportFromTef.main(new String[] { "-Repository:cis", "-Username:ciadmin", "-Password:secret",
            "-TefFile:" + new File(SAMPLES, "Zoo.taxonomy.xml").getPath() });
      // Recorded before the export, so the final comparison is against the docbase that was
      // exported.
      List<String> oBefore = dump();
      // Cats: under Mammals and linked under Pets; the class's implied keyword and propagation, the taxonomy's thresholds
      assertTrue(oBefore.contains("/Categories/Zoo/Mammals/Cats,/Categories/Zoo/Pets/Cats dm_category Animals  |  |  |"
            + " [] [] {} 30/70 simple [[keyword:@implied:medium:true:true, keyword:cat:high:true:true,"
            + " category:@child:low, category:/Categories/Zoo/Mammals:supporting]] [] "), oBefore.toString());

      File oOut = new File(m_dir, "out");
      oOut.mkdirs();
      // Run as its own program because ExportToTef writes into its working directory, so oOut
      // receives Zoo.taxonomy.xml; oFirst as the data directory points the child at the first
      // docbase.
      run(oOut, oFirst, "com.seldevia.ci.tools.ExportToTef", "-Docbase:cis", "-UserName:ciadmin", "-Password:secret",
            "-TaxName:Zoo", "-XsdFile:tefSchema.xsd");

      // A second, empty docbase under its own directory receives the exported file.
      CiTestDocbase.enabled(new File(m_dir, "second"), HOST);
      ImportFromTef.main(new String[] { "-Repository:cis", "-Username:ciadmin", "-Password:secret",
            "-TefFile:" + new File(oOut, "Zoo.taxonomy.xml").getPath() });
      // The whole sorted dump must match line for line, class lines included.
      assertEquals(oBefore, dump());
   }

   @Test
   void anUnresolvedCategoryEvidenceKeepsTheRestOfTheDefinition() throws Exception
   {
      CiTestDocbase.enabled(new File(m_dir, "docbases"), HOST);
      File oTef = new File(m_dir, "Zoo.taxonomy.xml");
      // Only the name inside categoryEvidence changes, to one that no category has.
      Files.write(oTef.toPath(), new String(Files.readAllBytes(new File(SAMPLES, "Zoo.taxonomy.xml").toPath()),
            StandardCharsets.UTF_8).replace("categoryEvidence name=\"Mammals\"", "categoryEvidence name=\"Dogs\"")
            .getBytes(StandardCharsets.UTF_8));
      ImportFromTef.main(new String[] { "-Repository:cis", "-Username:ciadmin", "-Password:secret",
            "-TefFile:" + oTef.getPath() });
      List<String> oDump = dump();
      // Same line as the round-trip expectation minus the unresolved category element; the other
      // evidence stays.
      assertTrue(oDump.contains("/Categories/Zoo/Mammals/Cats,/Categories/Zoo/Pets/Cats dm_category Animals  |  |  |"
            + " [] [] {} 30/70 simple [[keyword:@implied:medium:true:true, keyword:cat:high:true:true,"
            + " category:@child:low]] [] "), oDump.toString());
   }

   /** Runs a tool's main in its own program, as the README does. */
   static void run(File oWorkDir, File oDataDir, String strMain, String... strArgs) throws Exception
   {
      // The --add-exports options open internal JDK XML packages to unnamed modules; the child
      // uses the running JDK's java and target/classes as its only classpath entry.
      List<String> oCommand = new ArrayList<String>(Arrays.asList(
            new File(System.getProperty("java.home"), "bin/java").getPath(),
            "--add-exports", "java.xml/com.sun.org.apache.xml.internal.serialize=ALL-UNNAMED",
            "--add-exports", "java.xml/com.sun.org.apache.xml.internal.utils=ALL-UNNAMED",
            "--add-exports", "java.xml/com.sun.org.apache.xpath.internal=ALL-UNNAMED",
            "--add-exports", "java.xml/com.sun.org.apache.xpath.internal.objects=ALL-UNNAMED",
            "-Djava.rmi.server.hostname=127.0.0.1", "-Ddfc.data.dir=" + oDataDir.getAbsolutePath(),
            "-cp", new File("target/classes").getAbsolutePath(), strMain));
      oCommand.addAll(Arrays.asList(strArgs));
      // inheritIO sends the child's output to this test's console.
      Process oProcess = new ProcessBuilder(oCommand).directory(oWorkDir).inheritIO().start();
      // Fails if the child runs longer than 60 seconds; exitValue is read only after it has ended.
      assertTrue(oProcess.waitFor(60, TimeUnit.SECONDS));
      assertEquals(0, oProcess.exitValue());
   }

   /**
    * The classes and categories of the docbase, one line each: paths, type, class, details,
    * definition (category evidence by the path of the category).
    */
   static List<String> dump() throws Exception
   {
      IDfSessionManager oSessionMgr = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
      IDfSession oSession = oSessionMgr.getSession(CiTestDocbase.DOCBASE);
      List<String> oLines = new ArrayList<String>();
      try
      {
         // Class lines begin with "class " and category lines with a path; the sort at the end
         // orders them whatever order the queries return.
         for (String strId : CiTestDocbase.rows(oSession, "select r_object_id from dm_category_class"))
         {
            ICategoryClass oClass = (ICategoryClass) oSession.getObject(new DfId(strId));
            oLines.add("class " + oClass.getObjectName() + " " + oClass.getTitle() + " | " + oClass.getDescription()
                  + " | " + oClass.getSource() + " " + oClass.getTargetAttribute() + " "
                  + oClass.getEvidencePropagationType() + " " + oClass.getEvidencePropagationConf() + " "
                  + oClass.getCategoryEvidenceConf() + " " + oClass.getImpliedKeywordConf() + " "
                  + oClass.getImpliedKeywordStyle() + " " + oClass.getKeywordConf() + " " + oClass.getKeywordStyle());
         }
         for (String strId : CiTestDocbase.rows(oSession, "select r_object_id from dm_category"))
         {
            ICategory oCategory = (ICategory) oSession.getObject(new DfId(strId));
            StringBuilder oLine = new StringBuilder(paths(oCategory));
            // Taxonomies add their version after the class name; other categories append an empty
            // string, which leaves two spaces.
            oLine.append(' ').append(oCategory.getTypeName()).append(' ')
                  .append(((ICategoryClass) oSession.getObject(oCategory.getClassId())).getObjectName())
                  .append(' ').append(oCategory instanceof ITaxonomy ? ((ITaxonomy) oCategory).getTaxonomyVersion() : "")
                  .append(" | ").append(oCategory.getTitle()).append(" | ").append(oCategory.getDescription())
                  .append(" | ").append(values(oCategory, "category_owner")).append(' ')
                  .append(oCategory.getAllowedOperations()).append(' ');
            ILanguageInfo oLanguages = oCategory.getLanguageInfo();
            List<String> oTranslations = new ArrayList<String>();
            for (Enumeration<?> e = oLanguages.getSupportedLanguages(); e.hasMoreElements();)
            {
               String strLanguage = (String) e.nextElement();
               oTranslations.add(strLanguage + "=" + oLanguages.getTranslatedName(strLanguage));
            }
            // Brackets become braces so the translations stand apart from the list fields; no
            // languages prints {}.
            oLine.append(oTranslations.toString().replace('[', '{').replace(']', '}'));
            oLine.append(' ').append(oCategory.getDefinition().getCandidateThreshold()).append('/')
                  .append(oCategory.getDefinition().getOnTargetThreshold()).append(' ')
                  .append(oCategory.getDefinition().getDefinitionType()).append(' ');
            List<List<String>> oSets = new ArrayList<List<String>>();
            for (Object oSet : oCategory.getDefinition().getEvidenceSets())
            {
               List<String> oElements = new ArrayList<String>();
               for (Object oObject : ((IEvidenceSet) oSet).getEvidence())
               {
                  IEvidenceElement oElement = (IEvidenceElement) oObject;
                  // Keywords show value, confidence and the stemmed and exact-order flags;
                  // category values starting with "@" are kept as written, and any other value is
                  // an object id shown by the category's paths, so dumps compare across docbases
                  // with different ids.
                  if (oElement.getType().equals("keyword"))
                     oElements.add("keyword:" + oElement.getValue() + ":" + oElement.getConfidence() + ":"
                           + oElement.isKeywordStemmed() + ":" + oElement.isKeywordPhraseOrderExact());
                  else if (oElement.getValue().startsWith("@"))
                     oElements.add("category:" + oElement.getValue() + ":" + oElement.getConfidence());
                  else
                     oElements.add("category:" + paths((ICategory) oSession.getObject(new DfId(oElement.getValue())))
                           + ":" + oElement.getConfidence());
               }
               oSets.add(oElements);
            }
            oLine.append(oSets).append(' ');
            List<String> oQualifiers = new ArrayList<String>();
            for (Object oObject : oCategory.getDefinition().getQualifiers().getQualifiers())
            {
               IQualifier oQualifier = (IQualifier) oObject;
               oQualifiers.add(oQualifier.getTag() + " " + oQualifier.getOperation() + " " + oQualifier.getValue());
            }
            oLines.add(oLine.append(oQualifiers).append(' ').toString());
         }
      }
      finally
      {
         oSessionMgr.release(oSession);
      }
      // Sorting makes the list independent of row order, which assertEquals between two docbases
      // relies on.
      Collections.sort(oLines);
      return oLines;
   }

   static String paths(ICategory oCategory) throws Exception
   {
      // TreeSet sorts the paths, so a category with several parents gives the same joined string
      // each time.
      TreeSet<String> oPaths = new TreeSet<String>();
      for (int i = 0; i < oCategory.getFolderPathCount(); i++)
         oPaths.add(oCategory.getFolderPath(i));
      return String.join(",", oPaths);
   }

   static List<String> values(ICategory oCategory, String strAttr) throws Exception
   {
      List<String> oValues = new ArrayList<String>();
      // Repeating attribute values in index order; an attribute with no values gives an empty
      // list.
      for (int i = 0; i < oCategory.getValueCount(strAttr); i++)
         oValues.add(oCategory.getRepeatingString(strAttr, i));
      return oValues;
   }
}
