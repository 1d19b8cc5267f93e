package com.seldevia.ci;

import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfLoginInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * Test helper: a docbase in a temporary data directory, reached as a client program reaches it, and the
 * objects that the tests build in it.
 */
public class CiTestDocbase
{
   /**
    * Name of the test docbase; every session manager here binds its identity to it.
    */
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
      // Test users log in with the user name followed by "-password".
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
      // The same host serves both server roles.
      oService.enableDocbase("/Categories", "/System/Applications/CI", serverHost, serverHost);
      return oService;
   }

   /** A category class whose assignments go into the target attribute, saved. */
   public static ICategoryClass newClass(IDfSession oSession, String strName, String strTargetAttribute) throws Exception
   {
      ICategoryClass oClass = (ICategoryClass) oSession.newObject("dm_category_class");
      oClass.setObjectName(strName);
      oClass.setTargetAttribute(strTargetAttribute);
      oClass.save();
      return oClass;
   }

   /**
    * A category of the type (dm_taxonomy: a taxonomy of version 1.0) and class, under the parent folder (a path
    * or an id), saved.
    */
   public static ICategory newCategory(IDfSession oSession, String strType, String strName, IDfId oClassId, String strParent)
         throws Exception
   {
      ICategory oCategory = (ICategory) oSession.newObject(strType);
      oCategory.setObjectName(strName);
      oCategory.setClassId(oClassId);
      oCategory.link(strParent);
      // Only taxonomies take a version; other category types are saved without one.
      if (oCategory instanceof ITaxonomy)
         ((ITaxonomy) oCategory).setTaxonomyVersion("1.0");
      oCategory.save();
      return oCategory;
   }

   /** A document whose content is the text, not yet saved. */
   public static IDfSysObject newTextDocument(IDfSession oSession, String strName, String strText) throws Exception
   {
      IDfSysObject oDocument = (IDfSysObject) oSession.newObject("dm_document");
      oDocument.setObjectName(strName);
      ByteArrayOutputStream oContent = new ByteArrayOutputStream();
      // Content is stored as UTF-8 bytes; the caller must save the document.
      oContent.write(strText.getBytes(StandardCharsets.UTF_8));
      oDocument.setContentType("crtext");
      oDocument.setContent(oContent);
      return oDocument;
   }

   /** The rows of a query, the columns of each joined by a space. */
   public static List<String> rows(IDfSession oSession, String strDql) throws Exception
   {
      List<String> oRows = new ArrayList<String>();
      IDfCollection oCollection = new DfQuery(strDql).execute(oSession, DfQuery.DF_EXEC_QUERY);
      try
      {
         while (oCollection.next())
         {
            StringBuilder oRow = new StringBuilder();
            // Columns appear in the collection's attribute order; rows with no attributes give an
            // empty string.
            for (int i = 0; i < oCollection.getAttrCount(); i++)
               oRow.append(i > 0 ? " " : "").append(oCollection.getString(oCollection.getAttr(i).getName()));
            oRows.add(oRow.toString());
         }
      }
      finally
      {
         // Closed even when reading fails, so the query collection is always released.
         oCollection.close();
      }
      return oRows;
   }
}
