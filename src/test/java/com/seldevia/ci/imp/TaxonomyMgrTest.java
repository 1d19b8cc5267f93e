/*
 * Builds classes, taxonomies and categories directly as repository objects in one shared admin
 * session, then reads them back and changes them through the ITaxonomyMgr of a single enabled
 * service. The static helpers create objects through CiTestDocbase, either under /Categories or
 * under a parent's object id. The first test takes one taxonomy through definitions, relinking,
 * online state, publishing, default properties for a new category and destruction. The other tests
 * check the validation codes for a duplicate name in a class and for a taxonomy saved without a
 * version. They also cover a taxonomy inside a plain folder, XML escaping on publish, and the
 * refusal or renaming when a change of class meets a name conflict.
 */
package com.seldevia.ci.imp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.CiValidationException;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.IEvidenceElement;
import com.seldevia.ci.IEvidenceSet;
import com.seldevia.ci.ILanguageInfo;
import com.seldevia.ci.IQualifier;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfRelation;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Taxonomies, classes and categories built through the repository objects and read back
 * through ITaxonomyMgr; the validation rules and the change of class.
 */
class TaxonomyMgrTest
{
   /**
    * Static so that the single enable in BeforeAll serves every test; because all tests share one
    * docbase, each uses its own class and taxonomy names.
    */
   @TempDir
   static File s_dataDir;

   static ICiService s_service;
   static IDfSessionManager s_sessionMgr;
   /**
    * One session is held for the whole class and released in release; objects the manager changes
    * are fetched again with getObject before they are checked.
    */
   static IDfSession s_session;

   @BeforeAll
   static void enable() throws Exception
   {
      s_service = CiTestDocbase.enabled(s_dataDir, "localhost:8079");
      s_sessionMgr = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
      s_session = s_sessionMgr.getSession(CiTestDocbase.DOCBASE);
   }

   @AfterAll
   static void release()
   {
      s_sessionMgr.release(s_session);
   }

   static ICategoryClass newClass(String strName) throws Exception
   {
      return CiTestDocbase.newClass(s_session, strName, "keywords");
   }

   static ITaxonomy newTaxonomy(String strName, ICategoryClass oClass) throws Exception
   {
      // Taxonomies are linked under the /Categories path, while newCategory below passes the
      // parent's object id string instead.
      return (ITaxonomy) CiTestDocbase.newCategory(s_session, "dm_taxonomy", strName, oClass.getObjectId(), "/Categories");
   }

   static ICategory newCategory(String strName, ICategoryClass oClass, ICategory oParent) throws Exception
   {
      return CiTestDocbase.newCategory(s_session, "dm_category", strName, oClass.getObjectId(), oParent.getObjectId().getId());
   }

   @Test
   void buildsATaxonomyAndReadsItBackThroughTheManager() throws Exception
   {
      ITaxonomyMgr oMgr = s_service.getTaxonomyMgr();
      ICategoryClass oClass = newClass("Animals");
      ITaxonomy oZoo = newTaxonomy("Zoo", oClass);

      // Mammals is built by hand rather than through newCategory, so its definition, qualifiers
      // and translation are set before its first save.
      ICategory oMammals = (ICategory) s_session.newObject("dm_category");
      oMammals.setObjectName("Mammals");
      oMammals.setClassId(oClass.getObjectId());
      // The test expects that saving with this owner puts the admin user into
      // ci_category_owner_role, which is asserted after the read-back.
      oMammals.setPrimaryCategoryOwner(CiTestDocbase.ADMIN);
      ICategoryDefinition oDefinition = oMammals.newCategoryDefinition();
      // On-target is 60 and candidate is 30; only the on-target value is read back below.
      oDefinition.setOnTargetThreshold(60);
      oDefinition.setCandidateThreshold(30);
      IEvidenceSet oSet = oDefinition.newEvidenceSet();
      IEvidenceElement oKeyword = oSet.newEvidenceElement();
      oKeyword.setType("keyword");
      oKeyword.setValue("mammal");
      oKeyword.setConfidence("high");
      oSet.add(oKeyword);
      // The set is filled before addEvidenceSet, so the read-back finds the keyword at index 0 of
      // set 0.
      oDefinition.addEvidenceSet(oSet);
      IQualifierSet oQualifiers = oDefinition.newQualifierSet();
      IQualifier oQualifier = oQualifiers.newQualifier();
      oQualifier.setTag("subject");
      oQualifier.setOperation("equal");
      oQualifier.setValue("nature");
      oQualifiers.addQualifier(oQualifier);
      oDefinition.setQualifiers(oQualifiers);
      oMammals.setDefinition(oDefinition);
      ILanguageInfo oLanguages = oMammals.newLanguageInfo();
      oLanguages.addLanguageData("fr", "Mammifères");
      oMammals.setLanguageInfo(oLanguages);
      // Linked by object id; the resulting path /Categories/Zoo/Mammals is the one relink uses
      // below.
      oMammals.link(oZoo.getObjectId().getId());
      oMammals.save();

      ICategory oPets = newCategory("Pets", oClass, oZoo);
      ICategory oCats = newCategory("Cats", oClass, oMammals);
      // Cats starts under Mammals only; relinking to both paths gives it Pets as a second parent.
      oMgr.relink(oCats, new Vector<String>(Arrays.asList("/Categories/Zoo/Mammals", "/Categories/Zoo/Pets")));
      // Fetched again because relink and the new children changed these objects after the copies
      // held here were loaded.
      oZoo = (ITaxonomy) s_session.getObject(oZoo.getObjectId());
      oMammals = (ICategory) s_session.getObject(oMammals.getObjectId());

      // read back
      ICategoryDefinition oRead = oMammals.getDefinition();
      // The definition type is never set above, so "simple" is what a saved definition gets
      // without it.
      assertEquals("simple", oRead.getDefinitionType());
      assertEquals(60, oRead.getOnTargetThreshold());
      IEvidenceElement oReadKeyword = (IEvidenceElement) ((IEvidenceSet) oRead.getEvidenceSets().get(0)).getEvidence().get(0);
      assertEquals("mammal", oReadKeyword.getValue());
      assertEquals("high", oReadKeyword.getConfidence());
      IQualifier oReadQualifier = (IQualifier) oRead.getQualifiers().getQualifiers().get(0);
      assertEquals(Arrays.asList("subject", "equal", "nature"),
            Arrays.asList(oReadQualifier.getTag(), oReadQualifier.getOperation(), oReadQualifier.getValue()));
      assertEquals("Mammifères", oMammals.getLanguageInfo().getTranslatedName("fr"));
      assertTrue(s_session.getGroup("ci_category_owner_role").isUserInGroup(CiTestDocbase.ADMIN));

      String strZoo = oZoo.getObjectId().getId();
      String strCats = oCats.getObjectId().getId();
      // Cats lies in one taxonomy only, so the list holds just Zoo's id even though Cats has two
      // parents.
      assertEquals(Arrays.asList(strZoo), oMgr.getTaxonomyIdList(strCats));
      // a folder's paths: one through each parent
      assertEquals(new HashSet<Object>(Arrays.asList("/Categories/Zoo/Mammals/Cats", "/Categories/Zoo/Pets/Cats")),
            new HashSet<Object>(oMgr.getParentPathList(oCats)));
      assertEquals(new HashSet<Object>(Arrays.asList(oMammals.getObjectId().getId(), oPets.getObjectId().getId())),
            new HashSet<Object>(oMgr.getChildIdList(oZoo)));
      // Only direct children count here: Mammals and Pets, not Cats below them.
      assertEquals(2, oZoo.getChildCount());
      // Cats counts once in Zoo despite its two paths; asked about Zoo itself, the count is also
      // 1.
      assertEquals(1, oMgr.getCategoryCountInTaxonomy(strCats, strZoo));
      assertEquals(1, oMgr.getCategoryCountInTaxonomy(strZoo, strZoo));

      // With an empty first list and Pets's id in the second, Cats ends with Mammals as its sole
      // parent, as the next assertion checks.
      oMgr.relink(oCats, new Vector<String>(), new Vector<String>(Arrays.asList(oPets.getObjectId().getId())));
      assertEquals(Arrays.asList(oMammals.getObjectId().getId()), oMgr.getParentIdList(oCats));

      assertFalse(oMgr.isOnline(oZoo));
      // isOnline is asked of a freshly fetched object each time, since the held oZoo was loaded
      // before the change.
      oMgr.bringOnline(oZoo);
      assertTrue(oMgr.isOnline((ITaxonomy) s_session.getObject(oZoo.getObjectId())));
      oMgr.bringOffline(oZoo);
      assertFalse(oMgr.isOnline((ITaxonomy) s_session.getObject(oZoo.getObjectId())));

      // publish: the XML taxonomy document and its relation, checked in again on the next publish
      IDfId oFirst = oMgr.publish(oZoo);
      IDfSysObject oXml = (IDfSysObject) s_session.getObjectByPath("/System/Applications/CI/XMLTaxonomies/Zoo");
      IDfRelation oRelation = (IDfRelation) s_session.getObjectByQualification(
            "dm_relation where relation_name='dm_xml_taxonomy' and parent_id='" + strZoo + "'");
      assertEquals(oXml.getChronicleId(), oRelation.getId("child_id"));
      String strXml = new String(oXml.getContent().readAllBytes(), "ISO-8859-1");
      // Content is decoded as ISO-8859-1; the message argument prints the whole XML if the check
      // fails.
      assertTrue(strXml.contains("<taxonomy") && strXml.contains("name=\"Cats\""), strXml);
      IDfId oSecond = oMgr.publish(oZoo);
      assertNotEquals(oFirst, oSecond);
      assertEquals(oXml.getChronicleId(), ((IDfSysObject) s_session.getObject(oSecond)).getChronicleId());

      // a new category takes the taxonomy's properties and the class's generated definition
      oClass.setImpliedKeywordGeneration(true, "medium", true, false);
      oClass.save();
      ICategory oBirds = (ICategory) s_session.newObject("dm_category");
      oBirds.setObjectName("Birds");
      // Birds is never saved; its class and generated definition are checked on the unsaved
      // object.
      oMgr.setNewCategoryProperties(oBirds, oZoo);
      oMgr.genNewCategoryDefinition(oBirds, oZoo, null);
      assertEquals(oClass.getObjectId(), oBirds.getClassId());
      assertEquals("keyword", ((IEvidenceElement) ((IEvidenceSet) oBirds.getDefinition().getEvidenceSets().get(0))
            .getEvidence().get(0)).getType());

      // destroying the taxonomy takes its categories along
      oZoo.destroy();
      assertNull(s_session.getObjectByPath("/Categories/Zoo"));
      assertNull(s_session.getObjectByQualification("dm_category where object_name='Cats'"));
   }

   @Test
   void aDuplicateCategoryNameInAClassIsRefused() throws Exception
   {
      ICategoryClass oClass = newClass("Colours");
      ITaxonomy oPalette = newTaxonomy("Palette", oClass);
      newCategory("Red", oClass, oPalette);
      CiValidationException refused = assertThrows(CiValidationException.class,
            () -> newCategory("Red", oClass, oPalette));
      // The exception carries an array of codes, and exactly one code, 10023, is expected.
      assertArrayEquals(new int[] { 10023 }, refused.getValidationErrorCodes());
   }

   @Test
   void aTaxonomyWithoutVersionIsRefused() throws Exception
   {
      ICategoryClass oClass = newClass("Shapes");
      // Built by hand, unlike the helper, so no taxonomy version is set; save is the step that
      // must be refused.
      ITaxonomy oTaxonomy = (ITaxonomy) s_session.newObject("dm_taxonomy");
      oTaxonomy.setObjectName("Geometry");
      oTaxonomy.setClassId(oClass.getObjectId());
      oTaxonomy.link("/Categories");
      CiValidationException refused = assertThrows(CiValidationException.class, () -> oTaxonomy.save());
      assertArrayEquals(new int[] { 10029 }, refused.getValidationErrorCodes());
   }

   @Test
   void aTaxonomyMayStandInAFolder() throws Exception
   {
      // A plain dm_folder, not a category, is placed between /Categories and the taxonomy.
      IDfFolder oFolder = (IDfFolder) s_session.newObject("dm_folder");
      oFolder.setObjectName("Archive");
      oFolder.link("/Categories");
      oFolder.save();
      ITaxonomy oTaxonomy = (ITaxonomy) CiTestDocbase.newCategory(s_session, "dm_taxonomy", "Old maps",
            newClass("Maps").getObjectId(), "/Categories/Archive");
      // The taxonomy has a single folder path, which runs through the plain folder.
      assertEquals("/Categories/Archive/Old maps", oTaxonomy.getFolderPath(0));
   }

   @Test
   void aTaxonomyWithAnAmpersandInItsNameIsPublished() throws Exception
   {
      // The ampersand is in both names; the repository path keeps it as it is, while the published
      // XML must escape it.
      ITaxonomy oTaxonomy = newTaxonomy("R&D", newClass("Research & development"));
      s_service.getTaxonomyMgr().publish(oTaxonomy);
      IDfSysObject oXml = (IDfSysObject) s_session.getObjectByPath("/System/Applications/CI/XMLTaxonomies/R&D");
      assertTrue(new String(oXml.getContent().readAllBytes(), "ISO-8859-1").contains("name=\"R&amp;D\""));
   }

   @Test
   void aChangeOfClassWithAConflictIsRefusedUnlessResolved() throws Exception
   {
      ITaxonomyMgr oMgr = s_service.getTaxonomyMgr();
      ICategoryClass oFrom = newClass("Old");
      ICategoryClass oTo = newClass("New");
      ITaxonomy oTaxonomy = newTaxonomy("Library", oFrom);
      ICategory oBooks = newCategory("Books", oFrom, oTaxonomy);
      ITaxonomy oOther = newTaxonomy("Shop", oTo);
      // A category with the same name in the target class creates the conflict.
      newCategory("Books", oTo, oOther);

      // Only the category whose name clashes in the target class is listed.
      assertEquals(Arrays.asList(oBooks.getObjectId().getId()),
            oMgr.getChangeCategoryClassConflicts(oFrom.getObjectId(), oTo.getObjectId()));
      CiException refused = assertThrows(CiException.class,
            () -> oMgr.changeCategoryClass(oFrom.getObjectId(), oTo.getObjectId(), false));
      // With false the change is refused with this code and, as the next line checks, the category
      // keeps its old class.
      assertEquals(10036, refused.getErrorCode());
      assertEquals(oFrom.getObjectId(), ((ICategory) s_session.getObject(oBooks.getObjectId())).getClassId());

      // With true the conflict is resolved by renaming: the old class name is appended after a
      // dot, so "Books" becomes "Books.Old".
      oMgr.changeCategoryClass(oFrom.getObjectId(), oTo.getObjectId(), true);
      ICategory oMoved = (ICategory) s_session.getObject(oBooks.getObjectId());
      assertEquals("Books.Old", oMoved.getObjectName());
      assertEquals(oTo.getObjectId(), oMoved.getClassId());
      // The taxonomy moves to the new class along with its categories.
      assertEquals(oTo.getObjectId(), ((ICategory) s_session.getObject(oTaxonomy.getObjectId())).getClassId());
   }
}
