/*
 * Checks category suggestion against a live CIS server through three entry points: the doc
 * processor's suggestMetadata and suggestCategories, the CISSynchronousActivity module, and
 * DocumentClassifier directly. All tests share one RunFixture and the default class id, both set
 * up once before any test after assign-as-link is switched on in the docbase config. Each test
 * builds its own taxonomy under /Categories, with categories that carry on-target and candidate
 * thresholds and evidence strings. It then compares the relevance, candidate flag, strength and
 * folder paths that come back.
 */
package com.seldevia.cis.service.internal.command;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.emc.xcelerator.activities.cis.CISSynchronousActivity;
import com.emc.xcelerator.activities.cis.MetadataAndFolders;
import com.seldevia.ci.CiException;
import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.IAttributeMetadata;
import com.seldevia.ci.ICategoryMetadata;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IFolderLinkMetadata;
import com.seldevia.ci.IMetadataSet;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.util.HashMap;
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
    /**
     * The temp home is static because the server and docbase are created once for the whole class.
     */
    @TempDir
    static File s_home;
    private static RunFixture s_fixture;
    private static IDfId s_classId;

    @BeforeAll
    static void enableDocbaseAndStartServer() throws Exception
    {
        s_fixture = new RunFixture(s_home);
        ICiConfig config = DocbaseUtil.findConfig(s_fixture.m_session);
        // Saved before any test runs, so every suggestion here is made with assign-as-link on.
        config.setAssignAsLink(true);
        config.save();
        s_classId = s_fixture.defaultClass();
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        s_fixture.stop();
    }

    /** Relevance and strength per category name, as the classifier answers for the document. */
    private static Map<String, String> classify(String docId) throws Exception
    {
        // Maps category name to "confidence strength", e.g. "75 ON_TARGET_ASSIGN". A category
        // missing from the map was not returned, which the tests use to assert non-assignment.
        Map<String, String> answer = new HashMap<String, String>();
        for (CategoryAssignmentResult result : new DocumentClassifier(s_fixture.m_session).classify(docId, null))
        {
            answer.put(result.getName(), result.getAssignmentConfidence() + " " + result.getAssignmentStrength());
        }
        return answer;
    }

    @Test
    void suggestMetadataThroughTheServer() throws Exception
    {
        s_fixture.taxonomy("Economy");
        // Banking is on-target at 75 and a candidate from 40. Its evidence strings are "value ##
        // confidence ## set", with an optional fourth flag such as nostem.
        IDfId banking = s_fixture.category("Banking", "/Categories/Economy", s_classId, 75, 40,
                "interest rate ## high ## 0", "bank ## medium ## 0 ## nostem", "loan ## medium ## 1");
        // Markets refers to Banking through a category evidence element built from Banking's id.
        s_fixture.category("Markets", "/Categories/Economy", s_classId, 80, 30,
                "stock ## medium ## 0", "category:" + banking.getId() + " ## low ## 0");
        String onTarget = s_fixture.document("Texts", "rates.txt", "The Bank raised its interest rates; stocks fell.");
        String candidate = s_fixture.document("Texts", "credit.txt", "A loan, and nothing else.");

        // Metadata kinds are read by their numeric keys: 1 for categories, 10 for attributes, 11
        // for folder links.
        IMetadataSet suggestions = s_fixture.docProcessor().suggestMetadata(new DfId(onTarget), null, "production");
        Vector categories = suggestions.getMetadata(1);
        assertEquals(2, categories.size());
        ICategoryMetadata first = (ICategoryMetadata) categories.get(0);
        ICategoryMetadata second = (ICategoryMetadata) categories.get(1);
        assertEquals("Banking 100 false", first.getCategoryName() + " " + first.getRelevance() + " " + first.getIsCandidate());
        // Markets at 65 is below its on-target 80 but at least its candidate 30, so it comes back
        // as a candidate. Banking at 100 clears 75 and does not.
        assertEquals("Markets 65 true", second.getCategoryName() + " " + second.getRelevance() + " " + second.getIsCandidate());
        IAttributeMetadata keywords = (IAttributeMetadata) suggestions.getMetadata(10).get(0);
        assertEquals("keywords=Banking", keywords.getAttrName() + "=" + keywords.getString());
        Vector folders = suggestions.getMetadata(11);
        assertEquals("/Categories/Economy/Banking", ((IFolderLinkMetadata) folders.get(0)).getFolderpath());
        assertEquals("/Categories/Economy/Markets", ((IFolderLinkMetadata) folders.get(1)).getFolderpath());

        IMetadataSet candidates = s_fixture.docProcessor().suggestCategories(new DfId(candidate), null, "production");
        ICategoryMetadata loan = (ICategoryMetadata) candidates.getMetadata(1).get(0);
        // credit.txt holds only "loan", set 1 evidence, giving 50. That lies between Banking's 40
        // and 75, so it is a candidate, and no Markets entry appears.
        assertEquals("Banking 50 true", loan.getCategoryName() + " " + loan.getRelevance() + " " + loan.getIsCandidate());
        assertEquals(1, candidates.getMetadata(1).size());
    }

    @Test
    void activitySuggestsOnTargetCategoriesAndTheirFolders() throws Exception
    {
        s_fixture.taxonomy("Sport");
        s_fixture.category("Football", "/Categories/Sport", s_classId, 60, 20, "football ## high ## 0");
        s_fixture.category("Tennis", "/Categories/Sport", s_classId, 60, 20, "tennis ## low ## 0");
        String docId = s_fixture.document("Texts", "match.txt", "Football and a little tennis.");

        // The activity is created as a module on the local client, using the fixture's session
        // manager.
        CISSynchronousActivity activity = (CISSynchronousActivity) DfClient.getLocalClient().newModule(CiTestDocbase.DOCBASE,
                CISSynchronousActivity.class.getName(), s_fixture.m_sessionManager);
        // Tennis has only low evidence and is expected to stay below on-target 60, so only
        // Football and its folder come back from all three calls.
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
        s_fixture.taxonomy("Order");
        s_fixture.category("Exact", "/Categories/Order", s_classId, 50, 20, "content intelligence ## high ## 0");
        s_fixture.category("Random", "/Categories/Order", s_classId, 50, 20, "content intelligence ## high ## 0 ## random");
        // The text has the two words reversed and in another case; only the category whose
        // evidence carries the random flag is expected to match.
        Map<String, String> answer = classify(s_fixture.document("Texts", "order.txt", "Intelligence of the CONTENT."));
        assertEquals("75 ON_TARGET_ASSIGN", answer.get("Random"));
        assertTrue(!answer.containsKey("Exact"));
    }

    @Test
    void anExcludeTermAndAQualifierThatDoesNotHoldPreventTheAssignment() throws Exception
    {
        s_fixture.taxonomy("Rules");
        // Casino's exclude term "charity" appears in the text, so Casino is expected to be dropped
        // even though "bet" matches.
        s_fixture.category("Casino", "/Categories/Rules", s_classId, 50, 20, "bet ## high ## 0", "charity ## exclude ## 1");
        s_fixture.category("Betting", "/Categories/Rules", s_classId, 50, 20, "bet ## high ## 0");
        s_fixture.category("Legal", "/Categories/Rules", s_classId, 50, 20, "qualifier:subject#equal#law", "bet ## high ## 0");
        s_fixture.category("Gaming", "/Categories/Rules", s_classId, 50, 20, "qualifier:subject#equal#Jeux", "bet ## high ## 0");
        IDfSysObject bets = CiTestDocbase.newTextDocument(s_fixture.m_session, "bets.txt", "Bets for charity.");
        // The subject "jeux" is expected to satisfy Gaming's qualifier on "Jeux" but not Legal's
        // on "law".
        bets.setString("subject", "jeux");
        bets.save();
        Map<String, String> answer = classify(bets.getObjectId().getId());
        assertEquals("75 ON_TARGET_ASSIGN", answer.get("Betting"));
        assertEquals("75 ON_TARGET_ASSIGN", answer.get("Gaming"));
        assertTrue(!answer.containsKey("Casino"));
        assertTrue(!answer.containsKey("Legal"));
    }

    @Test
    void aMissingDocumentIsAProcessingError() throws Exception
    {
        // An id that names no object is expected to raise CiException with code 20004.
        CiException error = assertThrows(CiException.class,
                () -> s_fixture.docProcessor().suggestMetadata(new DfId("0900000000099999"), null, IDocProcessor.STYLE_MD_INCLUDE_ALL, "production"));
        assertEquals(20004, error.getErrorCode());
    }
}
