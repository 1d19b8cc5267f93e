package com.seldevia.ci.imp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.fc.client.IDfACL;
import com.seldevia.fc.client.IDfGroup;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;

import java.io.File;
import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Enabling a docbase for CI. */
class EnableDocbaseTest
{
   @TempDir
   File m_dataDir;

   @Test
   void theSuperuserEnablesTheDocbase() throws Exception
   {
      // A fresh data directory per test, so the docbase starts not enabled.
      CiTestDocbase.useDataDir(m_dataDir);
      ICiService oService = CiTestDocbase.service(CiTestDocbase.ADMIN);
      assertTrue(oService.isCiCapable());
      assertFalse(oService.isCiEnabled());

      // Root category path, CI admin path, production host, development host.
      oService.enableDocbase("/Categories", "/System/Applications/CI", "localhost:8079", "localhost:8079");
      assertTrue(oService.isCiEnabled());
      assertTrue(oService.isCiAutoProcessingEnabled());

      IDfSessionManager oSessionMgr = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
      IDfSession oSession = oSessionMgr.getSession(CiTestDocbase.DOCBASE);
      try
      {
         IDfGroup oOwnerRole = oSession.getGroup(ICiService.ROLE_CATEGORY_OWNER);
         assertTrue(oOwnerRole.isGroupInGroup(ICiService.ROLE_TAXANOMY_MANAGER));
         IDfACL oAcl = oSession.getACL(null, ICiService.ACL_CI_DEFAULT);
         assertNotNull(oAcl);
         for (String strFolder : new String[] { "Classes", "Configuration", "DocumentSets", "Runs", "XMLTaxonomies", "AttributeProcessing" })
            assertNotNull(oSession.getFolderByPath("/System/Applications/CI/" + strFolder), strFolder);
         // The root category folder receives the default ACL.
         assertEquals(ICiService.ACL_CI_DEFAULT, oSession.getFolderByPath("/Categories").getString("acl_name"));

         ICiConfig oConfig = DocbaseUtil.findConfig(oSession);
         assertEquals("/Categories", oConfig.getRootCategoryPath());
         assertEquals("localhost:8079", oConfig.getCiServerHostProd());
         ICategoryClass oClass = (ICategoryClass) oSession.getObjectByQualification("dm_category_class");
         assertEquals("keywords", oClass.getTargetAttribute());
         assertNotNull(oSession.getUser("cismanpr"));
         assertNotNull(oSession.getUser("cisautpr"));
         IDocset oDocset = (IDocset) oSession.getObjectByQualification("dm_docset");
         IDocsetRun oRun = (IDocsetRun) oSession.getObjectByQualification("dm_docset_run");
         assertEquals(oDocset.getObjectId(), oRun.getDocsetId());
         // Exactly one dm_docstatus registration is expected after enabling.
         assertEquals(Arrays.asList("1"),
               CiTestDocbase.rows(oSession, "select count(*) as cnt from dm_registered where object_name='dm_docstatus'"));

         // A new taxonomy under the root category takes the default ACL.
         ICategory oTaxonomy = CiTestDocbase.newCategory(oSession, "dm_taxonomy", "Sports", oClass.getObjectId(), "/Categories");
         assertEquals(ICiService.ACL_CI_DEFAULT, oTaxonomy.getString("acl_name"));
         IDfACL oOtherAcl = (IDfACL) oSession.newObject("dm_acl");
         oOtherAcl.setObjectName("Other ACL");
         oOtherAcl.save();
         // Another ACL, so that ensureCiDefaultACL has something to put back.
         oTaxonomy.setACL(oOtherAcl);
         oTaxonomy.save();
      }
      finally
      {
         oSessionMgr.release(oSession);
      }

      oService.ensureCiDefaultACL();
      // A new session, so the ACL is read as now saved.
      oSession = oSessionMgr.getSession(CiTestDocbase.DOCBASE);
      try
      {
         assertEquals(ICiService.ACL_CI_DEFAULT, oSession.getObjectByPath("/Categories/Sports").getString("acl_name"));
      }
      finally
      {
         oSessionMgr.release(oSession);
      }
   }

   @Test
   void aUserWhoIsNotSuperuserIsRefused() throws Exception
   {
      CiTestDocbase.useDataDir(m_dataDir);
      CiTestDocbase.service(CiTestDocbase.ADMIN).isCiCapable();
      ICiService oService = CiTestDocbase.service("jdoe");
      CiException oRefused = assertThrows(CiException.class,
            () -> oService.enableDocbase("/Categories", "/System/Applications/CI", "localhost", "localhost"));
      // Refused with code 10037, and nothing is enabled.
      assertEquals(10037, oRefused.getErrorCode());
      assertTrue(oRefused.getMessage().contains("User jdoe needs superuser rights for enableDocbase"), oRefused.getMessage());
      assertFalse(oService.isCiEnabled());
   }
}
