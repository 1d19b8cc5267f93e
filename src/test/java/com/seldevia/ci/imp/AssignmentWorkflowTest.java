/*
 * Runs the assignment workflows of the document processor against a docbase in a temporary
 * directory, with a CIS test server started once for the whole class and its port given as both
 * server addresses. The static fields hold what all tests share: the server, the service and
 * processor of the docbase owner, one open session, and the taxonomy Tax whose class writes
 * category names into keywords. Before each test the configuration is reset; each test then
 * creates its own documents and checks results through helpers that read assignments, keywords,
 * folder links and queue items back from the docbase.
 */
package com.seldevia.ci.imp;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.IAttributeMetadata;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryAssign;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICategoryMetadata;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IFolderLinkMetadata;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.MetadataSet;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.cis.service.server.CisTestServer;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfQueueItem;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Assignment workflows of IDocProcessor (DocProcessor) on an enabled docbase with a small taxonomy:
 * manual, queue, automatic with write-back, clearing.
 */
class AssignmentWorkflowTest
{
   /**
    * Static, so JUnit makes one directory for the whole class before the BeforeAll method; it
    * holds both the server home and the docbase data.
    */
   @TempDir
   static File s_tempDir;

   /**
    * Started in BeforeAll and stopped in AfterAll; its port is what the docbase is enabled with.
    */
   static CisTestServer s_server;

   static ICiService s_service;
   static IDocProcessor s_processor;
   static IDfSessionManager s_sessionMgr;
   /**
    * One session kept open for all tests; every helper reads and writes through it.
    */
   static IDfSession s_session;
   /** Taxonomy "Tax" with category "Alpha", whose child is "Beta"; class target attribute "keywords". */
   static ITaxonomy s_taxonomy;
   static ICategory s_alpha;
   static ICategory s_beta;

   /**
    * The server must be running before the docbase is enabled, because enabling records localhost
    * and the server's port as the address of both servers.
    */
   @BeforeAll
   static void enableAndCreateTaxonomy() throws Exception
   {
      File oHome = new File(s_tempDir, "cis-home");
      oHome.mkdirs();
      s_server = new CisTestServer(oHome, CiTestDocbase.DOCBASE);
      s_server.start();
      // enabled() sets the repository client's data directory before the first session, so the
      // docbase lives under the temporary directory.
      s_service = CiTestDocbase.enabled(new File(s_tempDir, "docbases"), "localhost:" + s_server.m_port);
      s_processor = s_service.getDocProcessor();
      s_sessionMgr = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
      s_session = s_sessionMgr.getSession(CiTestDocbase.DOCBASE);

      // The target attribute keywords is where assignments write the category name, which
      // hasKeyword checks throughout.
      ICategoryClass oClass = CiTestDocbase.newClass(s_session, "Subjects", "keywords");
      // Created under /Categories, the same root folder passed when the docbase was enabled.
      s_taxonomy = (ITaxonomy) CiTestDocbase.newCategory(s_session, "dm_taxonomy", "Tax", oClass.getObjectId(), "/Categories");
      s_alpha = category("Alpha", s_taxonomy);
      // Beta gets Alpha's class through category(), so its assignments also write to keywords.
      s_beta = category("Beta", s_alpha);
   }

   @AfterAll
   static void stopServer() throws Exception
   {
      s_server.stop();
   }

   static ICategory category(String strName, ICategory oParent) throws Exception
   {
      // The child takes the parent's class and is linked under the parent by its id string, which
      // newCategory accepts in place of a path.
      return CiTestDocbase.newCategory(s_session, "dm_category", strName, oParent.getClassId(), oParent.getObjectId().getId());
   }

   /**
    * Tests change the configuration and the static docbase outlives each test, so every test
    * starts from manual processing on, manual workflow off and assignment as link off.
    */
   @BeforeEach
   void defaultConfiguration() throws Exception
   {
      configure(true, false, false);
   }

   /** Sets the CI configuration; its save makes the service reload it. */
   static void configure(boolean fManualProc, boolean fManualWorkflow, boolean fAssignAsLink) throws Exception
   {
      // Fetched anew on each call, so the saved object reflects the docbase's current
      // configuration.
      ICiConfig oConfig = DocbaseUtil.findConfig(s_session);
      oConfig.setManualProcEnabled(fManualProc);
      oConfig.setManualWorkflow(fManualWorkflow);
      oConfig.setAssignAsLink(fAssignAsLink);
      oConfig.save();
   }

   static IDfId document(String strName) throws Exception
   {
      // Saved with only a name: no keywords and no folder links, which later tests rely on when
      // they assert zero counts.
      IDfDocument oDocument = (IDfDocument) s_session.newObject("dm_document");
      oDocument.setObjectName(strName);
      oDocument.save();
      return oDocument.getObjectId();
   }

   static IDfSysObject object(IDfId oId) throws Exception
   {
      return (IDfSysObject) s_session.getObject(oId);
   }

   static ICategoryAssign assignment(IDfId oDocumentId, ICategory oCategory, String strType) throws Exception
   {
      // Assignments point at the document's chronicle id, not its object id; the result is null
      // when no assignment of that category and type exists.
      return (ICategoryAssign) s_session.getObjectByQualification("dm_category_assign where parent_id = '"
            + oCategory.getObjectId().getId() + "' and child_id = '" + object(oDocumentId).getChronicleId().getId()
            + "' and assign_type = '" + strType + "'");
   }

   static String status(IDfId oDocumentId, ICategory oCategory) throws Exception
   {
      ICategoryAssign oAssign = assignment(oDocumentId, oCategory, "active");
      // Null for a missing active assignment lets tests tell a deleted assignment from one kept
      // with a removed status.
      return oAssign == null ? null : oAssign.getAssignStatus();
   }

   static boolean hasKeyword(IDfId oDocumentId, String strValue) throws Exception
   {
      // findString answers the index of the value or a negative number when it is absent.
      return object(oDocumentId).findString("keywords", strValue) >= 0;
   }

   static boolean isLinked(IDfId oDocumentId, ICategory oCategory) throws Exception
   {
      // A category acts as a folder when assignment as link is on, so a link shows as the
      // category's id among the document's folder ids.
      IDfSysObject oDocument = object(oDocumentId);
      for (int i = 0; i < oDocument.getFolderIdCount(); i++)
         if (oDocument.getFolderId(i).equals(oCategory.getObjectId()))
            return true;
      return false;
   }

   // ---------------------------------------------------------------- manual

   @Test
   void manualAssignRemoveConfirmReject() throws Exception
   {
      // assign: the assignment object, the category name in the class's target attribute
      IDfId oDoc = document("manual");
      // With the manual workflow off the approval-bypass flag makes no difference; the assignment
      // gets relevance 100 and the caller as modifier.
      s_processor.manualAssign(oDoc, s_alpha.getObjectId(), "reviewer", false);
      ICategoryAssign oAssign = assignment(oDoc, s_alpha, "active");
      assertEquals("assigned_manual", oAssign.getAssignStatus());
      assertTrue(oAssign.getActiveAssignment());
      assertEquals("reviewer", oAssign.getModifier());
      assertEquals(100, oAssign.getRelevance());
      assertEquals(oDoc, oAssign.getDocumentId());
      assertTrue(hasKeyword(oDoc, "Alpha"));
      // Assignment as link is off in the default configuration, so no folder link is made.
      assertFalse(isLinked(oDoc, s_alpha));

      // remove (automatic processing is on, so the assignment stays as removed_manual)
      s_processor.manualRemoveAssignment(oDoc, s_alpha.getObjectId(), "reviewer", false);
      assertEquals("removed_manual", status(oDoc, s_alpha));
      // The assignment row is kept but marked inactive, unlike an automatic removal which deletes
      // it.
      assertFalse(assignment(oDoc, s_alpha, "active").getActiveAssignment());
      assertFalse(hasKeyword(oDoc, "Alpha"));

      // Vector forms, with assignment as link
      configure(true, false, true);
      IDfId oDoc2 = document("manual 2");
      // Each document is assigned to each category, four assignments in all.
      Vector oDocs = new Vector(Arrays.asList(oDoc, oDoc2));
      Vector oCats = new Vector(Arrays.asList(s_alpha.getObjectId(), s_beta.getObjectId()));
      s_processor.manualAssign(oDocs, oCats, "reviewer", true);
      for (Object oId : oDocs)
      {
         assertEquals("assigned_manual", status((IDfId) oId, s_alpha));
         assertEquals("assigned_manual", status((IDfId) oId, s_beta));
         assertTrue(isLinked((IDfId) oId, s_alpha));
         assertTrue(isLinked((IDfId) oId, s_beta));
         assertTrue(hasKeyword((IDfId) oId, "Beta"));
      }
      s_processor.manualRemoveAssignment(oDocs, oCats, "reviewer", true);
      for (Object oId : oDocs)
      {
         assertEquals("removed_manual", status((IDfId) oId, s_alpha));
         // Removing an assignment also removes the folder link made when it was assigned.
         assertFalse(isLinked((IDfId) oId, s_beta));
         assertFalse(hasKeyword((IDfId) oId, "Beta"));
      }

      // with the manual workflow, an assignment waits for approval unless approval is bypassed
      configure(true, true, false);
      IDfId oDoc3 = document("manual 3");
      // false keeps the approval step, so Alpha waits as pending_assign; true for Beta skips it.
      s_processor.manualAssign(oDoc3, s_alpha.getObjectId(), "reviewer", false);
      s_processor.manualAssign(oDoc3, s_beta.getObjectId(), "reviewer", true);
      assertEquals("pending_assign", status(oDoc3, s_alpha));
      assertEquals("assigned_manual", status(oDoc3, s_beta));
      assertFalse(hasKeyword(oDoc3, "Alpha"));
      // Only the confirmation writes the category name into keywords.
      s_processor.manualConfirm(oDoc3, s_alpha.getObjectId(), "approver");
      assertEquals("assigned_approved", status(oDoc3, s_alpha));
      assertTrue(hasKeyword(oDoc3, "Alpha"));
      // a pending removal keeps the assignment until it is confirmed
      s_processor.manualRemoveAssignment(oDoc3, s_alpha.getObjectId(), "reviewer", false);
      assertEquals("assigned_pending_remove", status(oDoc3, s_alpha));
      assertTrue(hasKeyword(oDoc3, "Alpha"));
      // The Vector form of confirm applied to a pending removal completes it as removed_approved.
      s_processor.manualConfirm(new Vector(Arrays.asList(oDoc3)), new Vector(Arrays.asList(s_alpha.getObjectId())), "approver");
      assertEquals("removed_approved", status(oDoc3, s_alpha));
      assertFalse(hasKeyword(oDoc3, "Alpha"));

      // reject of a pending assignment: removed_final, nothing written to the document
      IDfId oDoc4 = document("manual 4");
      // The three-argument form under the manual workflow still configured leaves the assignment
      // pending, which the reject then ends.
      s_processor.manualAssign(oDoc4, s_alpha.getObjectId(), "reviewer");
      s_processor.manualReject(oDoc4, s_alpha.getObjectId(), "approver");
      assertEquals("removed_final", status(oDoc4, s_alpha));
      assertFalse(hasKeyword(oDoc4, "Alpha"));

      // a failure aborts the document's transaction: its earlier assignment is not kept
      IDfId oDoc5 = document("manual 5");
      // The second category id is expected to make the call fail after Alpha, so the rollback of
      // the whole document shows as no Alpha assignment at all.
      assertThrows(CiException.class, () -> s_processor.manualAssign(new Vector(Arrays.asList(oDoc5)),
            new Vector(Arrays.asList(s_alpha.getObjectId(), new DfId("0b0180dd0000ffff"))), "reviewer", true));
      assertNull(assignment(oDoc5, s_alpha, "active"));
      assertFalse(hasKeyword(oDoc5, "Alpha"));

      // refused when manual processing is off
      configure(false, false, false);
      // oDoc4 keeps its removed_final status, showing the refused call changed nothing.
      CiException refused = assertThrows(CiException.class,
            () -> s_processor.manualAssign(oDoc4, s_alpha.getObjectId(), "reviewer", true));
      assertEquals(10005, refused.getErrorCode());
      assertEquals("removed_final", status(oDoc4, s_alpha));
   }

   // ---------------------------------------------------------------- queues

   static IDfQueueItem queueItem(IDfId oDocumentId, String strUser) throws Exception
   {
      // delete_flag = 0 skips dismissed items, so this answers null once an item is dismissed.
      return (IDfQueueItem) s_session.getObjectByQualification("dmi_queue_item where item_id = '"
            + oDocumentId.getId() + "' and name = '" + strUser + "' and delete_flag = 0");
   }

   @Test
   void queueDismissAssignFromQueueAndBinding() throws Exception
   {
      // The queue owners are read from the configuration manager rather than fixed in the test.
      String strAutoUser = s_service.getConfigurationMgr().getAutoUser();
      String strManualUser = s_service.getConfigurationMgr().getManualUser();
      IDfId oDoc = document("queued");
      IDfId oDoc2 = document("queued 2");

      // automatic processing is on: the automatic user's queue, unless manual is forced; no duplicates
      s_processor.queue(oDoc, "someone", false);
      // A second identical call must not add a second item, as the count below checks.
      s_processor.queue(oDoc, "someone", false);
      // true forces the manual user's queue even with automatic processing on, for both documents.
      s_processor.queue(new Vector(Arrays.asList(oDoc, oDoc2)), "someone", true);
      IDfQueueItem oAutoItem = queueItem(oDoc, strAutoUser);
      assertEquals("ci_auto_process", oAutoItem.getString("event"));
      // The count query has no delete_flag filter, so it is taken before the dismissal below;
      // rows() turns the single count column into the string "1".
      assertEquals(Arrays.asList("1"), CiTestDocbase.rows(s_session, "select count(*) as n from dmi_queue_item where item_id = '"
            + oDoc.getId() + "' and name = '" + strAutoUser + "'"));
      IDfQueueItem oManualItem = queueItem(oDoc, strManualUser);
      assertEquals("ci_manual_process", oManualItem.getString("event"));
      IDfQueueItem oManualItem2 = queueItem(oDoc2, strManualUser);
      assertNotNull(oManualItem2);

      // Dismissal sets the item's delete flag, so queueItem no longer finds it.
      s_processor.dismissFromQueue(oAutoItem.getObjectId(), "someone");
      assertNull(queueItem(oDoc, strAutoUser));

      // assign from the queue: a manual assignment that bypasses approval, then the item is dismissed or kept
      configure(true, true, false);
      // Even with the manual workflow on, assigning from the queue bypasses approval; the last
      // argument true dismisses the item.
      s_processor.assignFromQueue(oManualItem.getObjectId(), s_alpha.getObjectId(), "reviewer", true);
      assertEquals("assigned_manual", status(oDoc, s_alpha));
      assertNull(queueItem(oDoc, strManualUser));
      // With false as the last argument both assignments are made and the queue item is kept.
      s_processor.assignFromQueue(new Vector(Arrays.asList(oManualItem2.getObjectId())),
            new Vector(Arrays.asList(s_alpha.getObjectId(), s_beta.getObjectId())), "reviewer", false);
      assertEquals("assigned_manual", status(oDoc2, s_alpha));
      assertEquals("assigned_manual", status(oDoc2, s_beta));
      assertNotNull(queueItem(oDoc2, strManualUser));

      // queue binding of a document set
      IDocset oDocset = (IDocset) s_session.getObjectByQualification("dm_docset");
      s_processor.setQueueBinding(oDocset.getObjectId(), "someone", true);
      // Re-fetched by id so the assertion reads the saved flag.
      assertTrue(((IDocset) s_session.getObject(oDocset.getObjectId())).getQueueBound());
   }

   // ---------------------------------------------------------------- automatic and write-back

   @Test
   void automaticAssignmentAndItsStateRules() throws Exception
   {
      IDfId oDoc = document("auto");
      // The last argument true applies the assignment to the document; Beta with false only
      // becomes a candidate.
      s_processor.autoAssign(oDoc, s_alpha.getObjectId(), "CI Server", "active", null, 80, true);
      s_processor.autoAssign(oDoc, s_beta.getObjectId(), "CI Server", "active", null, 30, false);
      ICategoryAssign oAssign = assignment(oDoc, s_alpha, "active");
      assertEquals("assigned_auto", oAssign.getAssignStatus());
      assertEquals(80, oAssign.getRelevance());
      assertEquals("CI Server", oAssign.getModifier());
      assertTrue(hasKeyword(oDoc, "Alpha"));
      // a candidate waits as pending, without change to the document
      assertEquals("pending_assign", status(oDoc, s_beta));
      assertFalse(assignment(oDoc, s_beta, "active").getActiveAssignment());
      assertFalse(hasKeyword(oDoc, "Beta"));

      // assign then remove of an automatic assignment: the assignment and the keyword go
      s_processor.autoRemoveAssignment(oDoc, s_alpha.getObjectId(), "CI Server", "active", null);
      assertNull(assignment(oDoc, s_alpha, "active"));
      assertFalse(hasKeyword(oDoc, "Alpha"));
      // processAutoAssingment removes too: a pending assignment that was never assigned is rolled back to nothing
      s_processor.processAutoAssingment(oDoc, s_beta.getObjectId(), "CI Server", "active", null, 90);
      assertNull(assignment(oDoc, s_beta, "active"));

      // an automatic remove of a manual assignment only asks for its removal; an automatic assign rolls that back
      s_processor.manualAssign(oDoc, s_alpha.getObjectId(), "reviewer", true);
      s_processor.autoRemoveAssignment(oDoc, s_alpha.getObjectId(), "CI Server", "active", null);
      assertEquals("assigned_pending_remove", status(oDoc, s_alpha));
      assertTrue(hasKeyword(oDoc, "Alpha"));
      // An automatic assign on a pending removal restores the manual status rather than turning it
      // into assigned_auto.
      s_processor.autoAssign(oDoc, s_alpha.getObjectId(), "CI Server", "active", null, 90, true);
      assertEquals("assigned_manual", status(oDoc, s_alpha));
      assertTrue(hasKeyword(oDoc, "Alpha"));
   }

   @Test
   void updateDocumentMetadataWritesBack() throws Exception
   {
      // Assignment as link on, so category assignments also link the document into the category
      // folders.
      configure(true, false, true);
      IDfFolder oProjects = (IDfFolder) s_session.newObject("dm_cabinet");
      oProjects.setObjectName("Projects");
      oProjects.save();
      IDfId oDoc = document("write-back");
      // Beta is assigned and linked before the metadata arrives, so the non-overwrite update must
      // leave it alone.
      s_processor.autoAssign(oDoc, s_beta.getObjectId(), "CI Server", "active", null, 80, true);

      // categories, attributes of each data type (r_content_size and r_creation_date stand for a
      // document type's integer and time attributes), folder links; without overwrite Beta stays
      Date oWhen = new Date(1700000000000L);
      MetadataSet oMetadata = metadata(s_alpha, "Finance", oWhen, "/Projects");
      s_processor.updateDocumentMetadata(oDoc, oMetadata, "active", null, false);
      ICategoryAssign oAssign = assignment(oDoc, s_alpha, "active");
      assertEquals("assigned_auto", oAssign.getAssignStatus());
      // Relevance and modifier come from the category metadata, 90 and extractor, not from an
      // earlier call.
      assertEquals(90, oAssign.getRelevance());
      assertEquals("extractor", oAssign.getModifier());
      IDfSysObject oDocument = object(oDoc);
      assertEquals("Finance", oDocument.getString("subject"));
      // Repeating values are written in the order they were appended: Ann at index 0, Bob at 1.
      assertEquals(2, oDocument.getValueCount("authors"));
      assertEquals("Bob", oDocument.getRepeatingString("authors", 1));
      assertEquals(42, oDocument.getInt("r_content_size"));
      assertEquals(oWhen, oDocument.getTime("r_creation_date").getDate());
      assertTrue(isLinked(oDoc, s_alpha));
      // The folder link from the metadata is expected as the third folder id, after the two
      // category links.
      assertEquals(oProjects.getObjectId(), folderIds(oDoc).get(2));
      assertTrue(hasKeyword(oDoc, "Alpha"));
      assertEquals("assigned_auto", status(oDoc, s_beta));
      assertTrue(hasKeyword(oDoc, "Beta"));

      // with overwrite, the assignments that the metadata does not name are removed
      s_processor.updateDocumentMetadata(oDoc, metadata(s_alpha, "Law", oWhen, "/Projects"), "active", null, true);
      assertNull(assignment(oDoc, s_beta, "active"));
      assertFalse(hasKeyword(oDoc, "Beta"));
      assertFalse(isLinked(oDoc, s_beta));
      assertEquals("Law", object(oDoc).getString("subject"));
      assertEquals("assigned_auto", status(oDoc, s_alpha));

      // the test assignment type records the assignment and leaves the document as it was
      IDfId oDoc2 = document("test run");
      // The same metadata with assignment type test records an inactive assignment and writes
      // nothing to the document.
      s_processor.updateDocumentMetadata(oDoc2, oMetadata, "test", null, false);
      ICategoryAssign oTest = assignment(oDoc2, s_alpha, "test");
      assertEquals("assigned_auto", oTest.getAssignStatus());
      assertFalse(oTest.getActiveAssignment());
      assertNull(assignment(oDoc2, s_alpha, "active"));
      IDfSysObject oDocument2 = object(oDoc2);
      // An unset single string attribute reads as an empty string, not null.
      assertEquals("", oDocument2.getString("subject"));
      assertEquals(0, oDocument2.getValueCount("authors"));
      assertEquals(0, oDocument2.getValueCount("keywords"));
      assertEquals(0, oDocument2.getFolderIdCount());
   }

   /**
    * Builds one category entry, four attribute entries of string, repeating string, integer and
    * time values, and one folder link, in the form updateDocumentMetadata reads.
    */
   static MetadataSet metadata(ICategory oCategory, String strSubject, Date oWhen, String strFolder) throws Exception
   {
      MetadataSet oMetadata = (MetadataSet) s_processor.newMetadataSet();
      ICategoryMetadata oCategoryMd = oMetadata.newCategoryMetadata();
      oCategoryMd.setCategoryId(oCategory.getObjectId().getId());
      // These become the assignment's relevance and modifier, as asserted after the update.
      oCategoryMd.setRelevance(90);
      oCategoryMd.setSource("extractor");
      oMetadata.addMetadata(oCategoryMd);
      IAttributeMetadata oSubject = oMetadata.newAttributeMetadata();
      oSubject.setAttrName("subject");
      oSubject.setString(strSubject);
      oMetadata.addMetadata(oSubject);
      IAttributeMetadata oAuthors = oMetadata.newAttributeMetadata();
      oAuthors.setAttrName("authors");
      oAuthors.appendString("Ann");
      oAuthors.appendString("Bob");
      oMetadata.addMetadata(oAuthors);
      IAttributeMetadata oSize = oMetadata.newAttributeMetadata();
      oSize.setAttrName("r_content_size");
      oSize.setInt(42);
      oMetadata.addMetadata(oSize);
      IAttributeMetadata oDate = oMetadata.newAttributeMetadata();
      oDate.setAttrName("r_creation_date");
      oDate.setTime(oWhen);
      oMetadata.addMetadata(oDate);
      IFolderLinkMetadata oLink = oMetadata.newFolderLinkMetadata();
      oLink.setFolderpath(strFolder);
      oMetadata.addMetadata(oLink);
      return oMetadata;
   }

   static List<IDfId> folderIds(IDfId oDocumentId) throws Exception
   {
      IDfSysObject oDocument = object(oDocumentId);
      List<IDfId> oIds = new ArrayList<IDfId>();
      // Keeps the document's folder order, which the write-back test checks by index.
      for (int i = 0; i < oDocument.getFolderIdCount(); i++)
         oIds.add(oDocument.getFolderId(i));
      return oIds;
   }

   // ---------------------------------------------------------------- clearing

   @Test
   void clearByCategoryWithDescendantsAndByDocset() throws Exception
   {
      // categories of this test only: Top, its child Middle and grandchild Bottom
      ICategory oTop = category("Top", s_taxonomy);
      ICategory oMiddle = category("Middle", oTop);
      ICategory oBottom = category("Bottom", oMiddle);
      // Links on, so clearing must also remove folder links.
      configure(true, false, true);
      IDfId oDoc = document("clear");
      IDfId oDoc2 = document("clear 2");
      // oDoc gets Top active, Top test and Middle active; oDoc2 gets Bottom active: four
      // assignments.
      autoAssign(oDoc, oTop, "active", null, true);
      autoAssign(oDoc, oTop, "test", null, true);
      autoAssign(oDoc, oMiddle, "active", null, true);
      autoAssign(oDoc2, oBottom, "active", null, true);

      // the category alone, active assignments only, without the servers
      Hashtable oResult = s_processor.clearAssignmentsByCategory(oTop.getObjectId(), IDocProcessor.ASSIGN_STATUS_ALL,
            IDocProcessor.ASSIGN_TYPE_ACTIVE, false, false);
      // Only oDoc's active Top assignment matches; the count comes back as a string.
      assertEquals("1", oResult.get(IDocProcessor.NUM_ASSIGNMENTS_CLEARED));
      assertNull(assignment(oDoc, oTop, "active"));
      assertFalse(hasKeyword(oDoc, "Top"));
      assertFalse(isLinked(oDoc, oTop));
      assertNotNull(assignment(oDoc, oTop, "test"));
      // Without descendants, Middle under Top is left untouched.
      assertEquals("assigned_auto", status(oDoc, oMiddle));

      // with the descendants, all types, telling both servers
      oResult = s_processor.clearAssignmentsByCategory(oTop.getObjectId(), IDocProcessor.ASSIGN_STATUS_ALL,
            IDocProcessor.ASSIGN_TYPE_ALL, true);
      // Three remain to clear: Top test, Middle active and Bottom active, Top active being gone
      // already.
      assertEquals("3", oResult.get(IDocProcessor.NUM_ASSIGNMENTS_CLEARED));
      assertNull(assignment(oDoc, oTop, "test"));
      assertNull(assignment(oDoc, oMiddle, "active"));
      assertNull(assignment(oDoc2, oBottom, "active"));
      // All of oDoc's category names are now out of keywords.
      assertEquals(0, object(oDoc).getValueCount("keywords"));
      assertEquals(0, object(oDoc2).getFolderIdCount());

      // by document set: the assignments of its last run, filtered by status
      IDocset oDocset = (IDocset) s_session.getObjectByQualification("dm_docset");
      // The run's id ties the next assignments to this document set's run.
      IDfId oRunId = s_processor.createProductionRun("clearing", oDocset.getObjectId(), CiTestDocbase.ADMIN,
            false, false, false).getObjectId();
      // Two assignments in the run, oDoc's Top assigned and oDoc2's Middle pending, and one
      // outside it, oDoc2's Top with no run.
      autoAssign(oDoc, oTop, "active", oRunId, true);
      autoAssign(oDoc2, oMiddle, "active", oRunId, false);
      autoAssign(oDoc2, oTop, "active", null, true);
      oResult = s_processor.clearAssignmentsByDocset(oDocset.getObjectId(), IDocProcessor.ASSIGN_STATUS_ASSIGNED,
            IDocProcessor.ASSIGN_TYPE_ALL);
      // 1: the status filter drops the pending Middle and the run filter drops oDoc2's Top,
      // leaving oDoc's Top.
      assertEquals("1", oResult.get(IDocProcessor.NUM_ASSIGNMENTS_CLEARED));
      assertNull(assignment(oDoc, oTop, "active"));
      assertFalse(hasKeyword(oDoc, "Top"));
      assertEquals("pending_assign", status(oDoc2, oMiddle));
      assertEquals("assigned_auto", status(oDoc2, oTop));
   }

   static void autoAssign(IDfId oDocumentId, ICategory oCategory, String strType, IDfId oRunId, boolean fOnTarget)
         throws Exception
   {
      // Modifier CI Server and relevance 80 are fixed for every clearing assignment.
      s_processor.autoAssign(oDocumentId, oCategory.getObjectId(), "CI Server", strType, oRunId, 80, fOnTarget);
   }
}
