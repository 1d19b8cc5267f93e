/*
 * Runs CreateRegisteredTables and ClearEntities through their main methods with command-line
 * arguments, capturing what they print to System.out. The first test checks, creates and drops the
 * registered tables; the drop takes its login from a CIS server home holding cis.properties and a
 * credentials directory filled through DfcUserCredentials. The second fills the status and
 * annotation tables through DQL for two docsets, clears one docset and then all, and reads the
 * tables back after each step. run builds the argument array and swaps System.out, while dql and
 * column each open and release their own admin session.
 */
package com.seldevia.ci.tools;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.ci.CiTestDocbase;
import com.seldevia.cis.service.internal.adapter.dfc.DfcUserCredentials;
import com.seldevia.cis.shared.config.CISProperties;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.PrintStream;
import java.io.Writer;
import java.util.function.Consumer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** CreateRegisteredTables and ClearEntities run as from the command line. */
class RegisteredTablesToolsTest
{
   /**
    * Set in a static block so it applies before this loader initializes any class of that package;
    * assertion status only affects classes initialized afterwards.
    */
   static
   {
      // as the tools ask: the server properties are read without their validation
      RegisteredTablesToolsTest.class.getClassLoader().setPackageAssertionStatus("com.seldevia.cis", false);
   }

   /**
    * Put in front of every tool's arguments unless run is called with fLogin false.
    */
   private static final String[] LOGIN = { "-Repository:" + CiTestDocbase.DOCBASE, "-Username:" + CiTestDocbase.ADMIN,
         "-Password:x" };

   @TempDir
   File m_dataDir;

   @TempDir
   File m_cisHome;

   @Test
   void createRegisteredTablesChecksCreatesAndDrops() throws Exception
   {
      CiTestDocbase.enabled(m_dataDir, "localhost");
      // The whole printed text, trimmed, must equal this line.
      assertEquals("NO, TABLES ARE NOT PRESENT", run(CreateRegisteredTables::main, "-Check"));
      run(CreateRegisteredTables::main, "-Create");
      assertEquals("YES, TABLES ARE PRESENT", run(CreateRegisteredTables::main, "-Check"));

      // the same, with the credentials that the CIS server keeps in its home
      try (Writer oWriter = new FileWriter(new File(m_cisHome, "cis.properties")))
      {
         // Minimal server properties: port, repository and a relative credentials directory, which
         // is created on the next line.
         oWriter.write("cis.server.port=8079\ncis.server.repository=" + CiTestDocbase.DOCBASE + "\ncis.server.credentials.dir=credentials\n");
      }
      new File(m_cisHome, "credentials").mkdir();
      // Stores the admin login in the credentials directory through in-memory properties holding
      // the absolute path; Windows backslashes are swapped for forward slashes before the path
      // goes into property text.
      DfcUserCredentials.setCredentials(CiTestDocbase.ADMIN, "x", CiTestDocbase.DOCBASE, new CISProperties(new ByteArrayInputStream(
            ("cis.server.credentials.dir=" + new File(m_cisHome, "credentials").getAbsolutePath().replace('\\', '/')).getBytes())));
      // fLogin is false, so no login options are passed and the tool must find the user in the
      // home's files, which it reports first.
      String strFromHome = run(CreateRegisteredTables::main, false, "-CisConfDir:" + m_cisHome.getAbsolutePath(),
            "-CisHomeDir:" + m_cisHome.getAbsolutePath(), "-Drop");
      assertTrue(strFromHome.startsWith("From config files, found user=" + CiTestDocbase.ADMIN), strFromHome);
      assertEquals("NO, TABLES ARE NOT PRESENT", run(CreateRegisteredTables::main, "-Check"));
   }

   @Test
   void clearEntitiesOfOneDocsetLeavesTheOthers() throws Exception
   {
      CiTestDocbase.enabled(m_dataDir, "localhost");
      run(CreateRegisteredTables::main, "-Create");
      // Docset A holds Doc1 and Doc2, and docset B holds Doc3.
      String strSetA = "0800000000001001", strSetB = "0800000000001002";
      String strDoc1 = "0900000000002001", strDoc2 = "0900000000002002", strDoc3 = "0900000000002003";
      // Doc1 gets two object annotations of types 3 and 1, Doc2 one facet annotation, and Doc3 one
      // of each kind.
      dql("INSERT INTO dm_docstatus (st_object_id, st_docset_id) VALUES ('" + strDoc1 + "', '" + strSetA + "')",
            "INSERT INTO dm_docstatus (st_object_id, st_docset_id) VALUES ('" + strDoc2 + "', '" + strSetA + "')",
            "INSERT INTO dm_docstatus (st_object_id, st_docset_id) VALUES ('" + strDoc3 + "', '" + strSetB + "')",
            "INSERT INTO dm_dbo.dm_object_annotations (ann_object_id, ann_type, ann_id) VALUES ('" + strDoc1 + "', 3, 1)",
            "INSERT INTO dm_dbo.dm_object_annotations (ann_object_id, ann_type, ann_id) VALUES ('" + strDoc1 + "', 1, 2)",
            "INSERT INTO dm_dbo.dm_object_annotations (ann_object_id, ann_type, ann_id) VALUES ('" + strDoc3 + "', 5, 3)",
            "INSERT INTO dm_dbo.dm_facet_annotations (ann_object_id, ann_type, ann_string) VALUES ('" + strDoc2 + "', 4, 'Paris')",
            "INSERT INTO dm_dbo.dm_facet_annotations (ann_object_id, ann_type, ann_string) VALUES ('" + strDoc3 + "', 4, 'Rome')");

      String strOut = run(ClearEntities::main, "-Docset:" + strSetA);
      // Clearing docset A removes its two status rows, and the output reports one cleared entity.
      assertTrue(strOut.contains("Cleared objects:\t2") && strOut.contains("Cleared entities:\t1"), strOut);
      assertEquals(strDoc3, column("SELECT st_object_id FROM dm_docstatus"));
      // Doc1's type 3 annotation goes while type 1 stays, and Doc3's is untouched; rows are
      // ordered by object id so the joined string is fixed.
      assertEquals(strDoc1 + " 1," + strDoc3 + " 5", column("SELECT ann_object_id, ann_type FROM dm_dbo.dm_object_annotations ORDER BY ann_object_id"));
      // Doc2's facet row went with docset A; only Doc3's remains.
      assertEquals("Rome", column("SELECT ann_string FROM dm_dbo.dm_facet_annotations"));

      run(ClearEntities::main, "-All");
      // The three results are concatenated, so the empty string means every table is empty.
      assertEquals("", column("SELECT st_object_id FROM dm_docstatus")
            + column("SELECT ann_object_id FROM dm_dbo.dm_object_annotations")
            + column("SELECT ann_object_id FROM dm_dbo.dm_facet_annotations"));
   }

   private static String run(Consumer<String[]> oMain, String strOption) throws Exception
   {
      return run(oMain, true, strOption);
   }

   /** Runs a tool's main and returns what it printed. */
   private static String run(Consumer<String[]> oMain, boolean fLogin, String... aOptions) throws Exception
   {
      // Login block plus options; with fLogin false the login part has zero length.
      String[] aArgs = new String[(fLogin ? LOGIN.length : 0) + aOptions.length];
      if (fLogin)
         System.arraycopy(LOGIN, 0, aArgs, 0, LOGIN.length);
      // Options always fill the end of the array, after the login block if there is one.
      System.arraycopy(aOptions, 0, aArgs, aArgs.length - aOptions.length, aOptions.length);
      ByteArrayOutputStream oOut = new ByteArrayOutputStream();
      PrintStream oStdout = System.out;
      // Autoflush with UTF-8, so everything printed reaches oOut and decodes back the same way
      // below.
      System.setOut(new PrintStream(oOut, true, "UTF-8"));
      try
      {
         oMain.accept(aArgs);
      }
      finally
      {
         // Restored in finally so that a tool that throws leaves System.out as it was.
         System.setOut(oStdout);
      }
      // trim drops the trailing newline, so one-line outputs compare exactly with assertEquals.
      return oOut.toString("UTF-8").trim();
   }

   private static void dql(String... aStatements) throws Exception
   {
      IDfSessionManager oSessionMgr = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
      IDfSession oSession = oSessionMgr.getSession(CiTestDocbase.DOCBASE);
      try
      {
         for (String strStatement : aStatements)
            new DfQuery(strStatement).execute(oSession, DfQuery.DF_EXEC_QUERY).close();
      }
      finally
      {
         oSessionMgr.release(oSession);
      }
   }

   /** The rows of a query, columns joined by a space and rows by a comma. */
   private static String column(String strSelect) throws Exception
   {
      IDfSessionManager oSessionMgr = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
      IDfSession oSession = oSessionMgr.getSession(CiTestDocbase.DOCBASE);
      try
      {
         // Each row is one string from CiTestDocbase.rows; an empty result gives the empty string.
         return String.join(",", CiTestDocbase.rows(oSession, strSelect));
      }
      finally
      {
         oSessionMgr.release(oSession);
      }
   }
}
