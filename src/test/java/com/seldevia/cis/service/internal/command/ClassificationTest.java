package com.seldevia.cis.service.internal.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.emc.xcelerator.activities.cis.CISSynchronousActivity;
import com.emc.xcelerator.activities.cis.MetadataAndFolders;
import com.seldevia.ci.CiException;
import com.seldevia.ci.IAttributeMetadata;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.ICategoryMetadata;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.IFolderLinkMetadata;
import com.seldevia.ci.IMetadataSet;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.imp.EvidenceElement;
import com.seldevia.ci.imp.Qualifier;
import com.seldevia.cis.service.server.CisTestServer;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfPersistentObject;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Suggestions through the CIS server's classifyDocument, the xCelerator activity, and the rules of the scoring.
 */
class ClassificationTest
{
    private static final String DOCBASE = "cis";
    private static final String ADMIN_PATH = "/System/Applications/CI";

    @TempDir
    static File s_home;
    private static String s_dataDir;
    private static CisTestServer s_server;
    private static IDfSessionManager s_sessionManager;
    private static ICiService s_service;
    private static IDfSession s_session;
    private static IDfId s_classId;

    @BeforeAll
    static void enableDocbaseAndStartServer() throws Exception
    {
        s_dataDir = System.getProperty("dfc.data.dir");
        System.setProperty("dfc.data.dir", new File(s_home, "docbases").getPath());
        s_server = new CisTestServer(s_home, DOCBASE);
        s_server.start();

        DfLoginInfo login = new DfLoginInfo();
        login.setUser("ciadmin");
        login.setPassword("s3cret");
        s_sessionManager = DfClient.getLocalClient().newSessionManager();
        s_sessionManager.setIdentity(DOCBASE, login);
        s_service = (ICiService) DfClient.getLocalClient().newService(ICiService.class.getName(), s_sessionManager);
        s_service.initialize(DOCBASE);
        String host = "127.0.0.1:" + s_server.m_port;
        s_service.enableDocbase("/Categories", ADMIN_PATH, host, host);
        s_service.updateSystemUserInfo(ADMIN_PATH, "ciadmin", "s3cret");

        s_session = s_sessionManager.getSession(DOCBASE);
        IDfPersistentObject config = s_session.getObjectByQualification("dm_ci_config where object_name = 'CI Configuration'");
        config.setBoolean("assign_as_link", true);
        config.save();
        s_classId = s_session.getObjectByQualification("dm_category_class where object_name = 'Default Class'").getObjectId();
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        s_sessionManager.release(s_session);
        s_server.stop();
        if (s_dataDir == null)
        {
            System.clearProperty("dfc.data.dir");
        }
        else
        {
            System.setProperty("dfc.data.dir", s_dataDir);
        }
    }

    /** A category under the parent path; evidence in the stored form, "category:" before a category element. */
    private static ICategory category(String type, String name, String parentPath, int onTarget, int candidate,
            String qualifier, String... evidence) throws Exception
    {
        ICategory category = (ICategory) s_session.newObject(type);
        category.setObjectName(name);
        category.setClassId(s_classId);
        category.link(parentPath);
        ICategoryDefinition definition = category.newCategoryDefinition();
        definition.setOnTargetThreshold(onTarget);
        definition.setCandidateThreshold(candidate);
        Vector sets = new Vector();
        for (String element : evidence)
        {
            boolean isCategory = element.startsWith("category:");
            EvidenceElement.parseEvidence(isCategory ? element.substring(9) : element, isCategory ? "category" : "keyword", sets);
        }
        definition.setEvidenceSets(sets);
        if (qualifier != null)
        {
            definition.getQualifiers().addQualifier(new Qualifier(qualifier));
        }
        category.setDefinition(definition);
        if (category instanceof ITaxonomy)
        {
            ((ITaxonomy) category).setTaxonomyVersion("1.0");
            category.setStatus("online");
        }
        category.save();
        return category;
    }

    private static String document(String name, String text, String subject) throws Exception
    {
        IDfSysObject document = (IDfSysObject) s_session.newObject("dm_document");
        document.setObjectName(name);
        document.setString("subject", subject);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(text.getBytes(StandardCharsets.UTF_8));
        document.setContentType("crtext");
        document.setContent(content);
        document.save();
        return document.getObjectId().getId();
    }

    /** Relevance and strength per category name, as the classifier answers for the document. */
    private static Map<String, String> classify(String docId) throws Exception
    {
        Map<String, String> answer = new HashMap<String, String>();
        for (CategoryAssignmentResult result : new DocumentClassifier(s_session).classify(docId, null))
        {
            answer.put(result.getName(), result.getAssignmentConfidence() + " " + result.getAssignmentStrength());
        }
        return answer;
    }

    @Test
    void suggestMetadataThroughTheServer() throws Exception
    {
        category("dm_taxonomy", "Economy", "/Categories", 75, 20, null);
        ICategory banking = category("dm_category", "Banking", "/Categories/Economy", 75, 40, null,
                "interest rate ## high ## 0", "bank ## medium ## 0 ## nostem", "loan ## medium ## 1");
        category("dm_category", "Markets", "/Categories/Economy", 80, 30, null,
                "stock ## medium ## 0", "category:" + banking.getObjectId().getId() + " ## low ## 0");
        String onTarget = document("rates.txt", "The Bank raised its interest rates; stocks fell.", "finance");
        String candidate = document("credit.txt", "A loan, and nothing else.", "finance");

        IMetadataSet suggestions = s_service.getDocProcessor().suggestMetadata(new DfId(onTarget), null, "production");
        Vector categories = suggestions.getMetadata(1);
        assertEquals(2, categories.size());
        ICategoryMetadata first = (ICategoryMetadata) categories.get(0);
        ICategoryMetadata second = (ICategoryMetadata) categories.get(1);
        assertEquals("Banking 100 false", first.getCategoryName() + " " + first.getRelevance() + " " + first.getIsCandidate());
        assertEquals("Markets 65 true", second.getCategoryName() + " " + second.getRelevance() + " " + second.getIsCandidate());
        IAttributeMetadata keywords = (IAttributeMetadata) suggestions.getMetadata(10).get(0);
        assertEquals("keywords=Banking", keywords.getAttrName() + "=" + keywords.getString());
        Vector folders = suggestions.getMetadata(11);
        assertEquals("/Categories/Economy/Banking", ((IFolderLinkMetadata) folders.get(0)).getFolderpath());
        assertEquals("/Categories/Economy/Markets", ((IFolderLinkMetadata) folders.get(1)).getFolderpath());

        IMetadataSet candidates = s_service.getDocProcessor().suggestCategories(new DfId(candidate), null, "production");
        ICategoryMetadata loan = (ICategoryMetadata) candidates.getMetadata(1).get(0);
        assertEquals("Banking 50 true", loan.getCategoryName() + " " + loan.getRelevance() + " " + loan.getIsCandidate());
        assertEquals(1, candidates.getMetadata(1).size());
    }

    @Test
    void activitySuggestsOnTargetCategoriesAndTheirFolders() throws Exception
    {
        category("dm_taxonomy", "Sport", "/Categories", 75, 20, null);
        category("dm_category", "Football", "/Categories/Sport", 60, 20, null, "football ## high ## 0");
        category("dm_category", "Tennis", "/Categories/Sport", 60, 20, null, "tennis ## low ## 0");
        String docId = document("match.txt", "Football and a little tennis.", "sport");

        CISSynchronousActivity activity = (CISSynchronousActivity) DfClient.getLocalClient().newModule(DOCBASE,
                CISSynchronousActivity.class.getName(), s_sessionManager);
        ICategoryMetadata[] categories = activity.suggestMetadataById(docId);
        assertEquals(1, categories.length);
        assertEquals("Football", categories[0].getCategoryName());
        assertArrayEquals(new String[] { "/Categories/Sport/Football" }, activity.suggestFolderPathsById(docId));
        MetadataAndFolders both = activity.suggestMetadataAndFoldersById(docId);
        assertEquals("Football", both.getCategories()[0].getCategoryName());
        assertArrayEquals(new String[] { "/Categories/Sport/Football" }, both.getFolders());
    }

    @Test
    void wordsInAnotherOrderMatchOnlyWithRandom() throws Exception
    {
        category("dm_taxonomy", "Order", "/Categories", 75, 20, null);
        category("dm_category", "Exact", "/Categories/Order", 50, 20, null, "content intelligence ## high ## 0");
        category("dm_category", "Random", "/Categories/Order", 50, 20, null, "content intelligence ## high ## 0 ## random");
        Map<String, String> answer = classify(document("order.txt", "Intelligence of the CONTENT.", "order"));
        assertEquals("75 ON_TARGET_ASSIGN", answer.get("Random"));
        assertTrue(!answer.containsKey("Exact"));
    }

    @Test
    void anExcludeTermAndAQualifierThatDoesNotHoldPreventTheAssignment() throws Exception
    {
        category("dm_taxonomy", "Rules", "/Categories", 75, 20, null);
        category("dm_category", "Casino", "/Categories/Rules", 50, 20, null, "bet ## high ## 0", "charity ## exclude ## 1");
        category("dm_category", "Betting", "/Categories/Rules", 50, 20, null, "bet ## high ## 0");
        category("dm_category", "Legal", "/Categories/Rules", 50, 20, "subject#equal#law", "bet ## high ## 0");
        category("dm_category", "Gaming", "/Categories/Rules", 50, 20, "subject#equal#Jeux", "bet ## high ## 0");
        Map<String, String> answer = classify(document("bets.txt", "Bets for charity.", "jeux"));
        assertEquals("75 ON_TARGET_ASSIGN", answer.get("Betting"));
        assertEquals("75 ON_TARGET_ASSIGN", answer.get("Gaming"));
        assertTrue(!answer.containsKey("Casino"));
        assertTrue(!answer.containsKey("Legal"));
    }

    @Test
    void aMissingDocumentIsAProcessingError() throws Exception
    {
        CiException error = assertThrows(CiException.class,
                () -> s_service.getDocProcessor().suggestMetadata(new DfId("0900000000099999"), null, 255, "production"));
        assertEquals(20004, error.getErrorCode());
    }
}
