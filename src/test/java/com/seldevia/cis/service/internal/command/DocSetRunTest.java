/*
 * Runs document sets on the CIS server and checks counts, assignments and which documents are
 * recorded as processed. The helpers create a production run over given taxonomies and start it
 * with updateRun. They then poll through the fixture until the run reaches an end status, returned
 * as "status processed/estimated". The server starts once with two shortened scheduling lines, so
 * the scheduled-run and queue tests finish within the polling limits. All tests share the Economy
 * taxonomy (Banking on "bank", high; Markets on "stock", medium; both on-target 60 and candidate
 * 20), so each test uses its own cabinet and document set.
 */
package com.seldevia.cis.service.internal.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.IDocsetRunProgress;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.util.Arrays;
import java.util.Date;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Document set runs on the CIS server, started by the repository side's updateRun; the automatic queue.
 */
class DocSetRunTest
{
    @TempDir
    static File s_home;
    private static RunFixture s_fixture;
    private static IDfId s_economy;
    private static IDfId s_banking;

    @BeforeAll
    static void startServer() throws Exception
    {
        // Each extra argument becomes one line of the server's configuration.
        s_fixture = new RunFixture(s_home, "cis.server.scheduling.queue_delay=1", "cis.server.scheduling.queue_interval=1");
        s_economy = s_fixture.taxonomy("Economy");
        s_banking = s_fixture.category("Banking", "/Categories/Economy", s_fixture.defaultClass(), 60, 20,
                "bank ## high ## 0");
        s_fixture.category("Markets", "/Categories/Economy", s_fixture.defaultClass(), 60, 20,
                "stock ## medium ## 0");
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        s_fixture.stop();
    }

    /** A production run of the set, with the taxonomies. */
    private static IDfId productionRun(IDfId docSetId, IDfId... taxonomies) throws Exception
    {
        IDfId runId = s_fixture.docProcessor().createProductionRun("Run", docSetId, CiTestDocbase.ADMIN, false, false, false)
                .getObjectId();
        IDocsetRun run = (IDocsetRun) s_fixture.m_session.getObject(runId);
        // Taxonomy ids go in at indexes 0, 1, ... in the order given; with none, the run has no
        // taxonomy.
        for (int i = 0; i < taxonomies.length; i++)
            run.setTaxonomyId(i, taxonomies[i]);
        run.save();
        return runId;
    }

    private static String run(IDfId runId, boolean force) throws Exception
    {
        IDocsetRun run = (IDocsetRun) s_fixture.m_session.getObject(runId);
        // The third argument is the force flag the tests vary. The fifth is true here, as in the
        // scheduled test.
        s_fixture.docProcessor().updateRun(run, CiTestDocbase.ADMIN, force, false, true, false);
        return s_fixture.waitForEnd(runId);
    }

    @Test
    void aForcedProductionRunAssignsTheSetsDocuments() throws Exception
    {
        s_fixture.document("Reports", "bank.txt", "The bank buys stock.");
        s_fixture.document("Reports", "stock.txt", "Stock prices.");
        s_fixture.document("Reports", "other.txt", "Nothing to see.");
        IDfId docSetId = s_fixture.docSet("Reports", "Reports");
        IDfId runId = productionRun(docSetId, s_economy);

        // A forced run processes all three documents, including other.txt, which matches nothing.
        assertEquals("completed 3/3", run(runId, true));
        IDocProcessor processor = s_fixture.docProcessor();
        assertTrue(processor.isComplete(runId));
        IDocsetRunProgress progress = processor.getProgress(runId);
        assertEquals("completed 3 3", progress.getStatus() + " " + progress.getProcessedCount() + " " + progress.getEstimatedCount());
        // bank.txt's high "bank" evidence scores 75 ≥ 60, so it is auto-assigned. Medium "stock"
        // scores 50, which falls between 20 and 60, so both Markets rows are pending.
        assertEquals(Arrays.asList("Banking bank.txt assigned_auto 75 active", "Markets bank.txt pending_assign 50 active",
                "Markets stock.txt pending_assign 50 active"), s_fixture.assignments(runId));
        // other.txt gets no assignment but is still recorded for the set.
        assertEquals(Arrays.asList("bank.txt", "other.txt", "stock.txt"), s_fixture.recorded(docSetId));
    }

    @Test
    void recordedDocumentsCountAgainOnlyWhenForcedOrCleared() throws Exception
    {
        s_fixture.document("Letters", "a.txt", "A bank.");
        s_fixture.document("Letters", "b.txt", "Stock.");
        IDfId docSetId = s_fixture.docSet("Letters", "Letters");
        IDfId runId = productionRun(docSetId, s_economy);
        assertEquals("completed 2/2", run(runId, false));

        s_fixture.document("Letters", "c.txt", "More stock.");
        // The set is a query, so c.txt joins it. Without force, only the one unrecorded document
        // is processed out of three estimated.
        assertEquals("completed 1/3", run(runId, false));
        assertEquals(Arrays.asList("a.txt", "b.txt", "c.txt"), s_fixture.recorded(docSetId));

        // Clearing the set's assignments makes the next unforced run process all three recorded
        // documents again.
        s_fixture.docProcessor().clearAssignmentsByDocset(docSetId, "%", "active");
        assertEquals(0, s_fixture.assignments(runId).size());
        assertEquals("completed 3/3", run(runId, false));
        assertEquals(3, s_fixture.assignments(runId).size());

        // Clearing only Banking's assignments removes one of three rows. The next unforced run
        // again processes all three and restores the count.
        s_fixture.docProcessor().clearAssignmentsByCategory(s_banking, "%", "active", false);
        assertEquals(2, s_fixture.assignments(runId).size());
        assertEquals("completed 3/3", run(runId, false));
        assertEquals(3, s_fixture.assignments(runId).size());
    }

    @Test
    void aRunThatIsStartedCannotBeUpdated() throws Exception
    {
        IDfId docSetId = s_fixture.docSet("Empty", "Nowhere");
        IDfId runId = productionRun(docSetId);
        IDocsetRun run = (IDocsetRun) s_fixture.m_session.getObject(runId);
        // The status is written directly so the run looks already started to updateRun.
        run.setRunStatus("started");
        run.save();

        CiException refused = assertThrows(CiException.class,
                () -> s_fixture.docProcessor().updateRun(run, CiTestDocbase.ADMIN, true, false, false, false));
        assertEquals(10012, refused.getErrorCode());
        // With the fourth argument true, the same started run is accepted and comes back as
        // "run_now".
        assertEquals("run_now", s_fixture.docProcessor().updateRun(run, CiTestDocbase.ADMIN, true, true, false, false).getRunStatus());
    }

    @Test
    void aDocumentThatFailsIsCountedInTheEndStatus() throws Exception
    {
        // an assignment to a category whose class targets a single-valued attribute fails (CI.Error.NonRepeatingTargetAttribute)
        IDfId news = s_fixture.taxonomy("News");
        IDfId titles = CiTestDocbase.newClass(s_fixture.m_session, "Titles", "title").getObjectId();
        s_fixture.category("Headline", "/Categories/News", titles, 60, 20, "headline ## high ## 0");
        s_fixture.document("Papers", "headline.txt", "A headline.");
        s_fixture.document("Papers", "banking.txt", "A bank.");
        IDfId docSetId = s_fixture.docSet("Papers", "Papers");
        IDfId runId = productionRun(docSetId, s_economy, news);

        // Both documents are processed, but the failed one leaves the status "completed with 1
        // error". isComplete is then false, and only banking.txt is recorded.
        assertEquals("completed with 1 error 2/2", run(runId, true));
        assertFalse(s_fixture.docProcessor().isComplete(runId));
        assertEquals(Arrays.asList("banking.txt"), s_fixture.recorded(docSetId));
    }

    @Test
    void aScheduledRunRunsAtItsStartTime() throws Exception
    {
        s_fixture.document("Agenda", "agenda.txt", "A bank.");
        IDfId runId = productionRun(s_fixture.docSet("Agenda", "Agenda"), s_economy);
        IDocsetRun run = (IDocsetRun) s_fixture.m_session.getObject(runId);
        // The start is one second ahead, so updateRun is expected to schedule the run rather than
        // start it. waitForEnd then sees it complete.
        run.setStartTime(new DfTime(new Date(System.currentTimeMillis() + 1000)));
        run.setRunMode(IDocsetRun.RUN_MODE_DELAY_IN_MINUTES);
        run.setRunInterval(1);
        run.save();

        assertEquals("scheduled", s_fixture.docProcessor().updateRun(run, CiTestDocbase.ADMIN, false, false, true, false).getRunStatus());
        assertEquals("scheduled", ((IDocsetRun) s_fixture.m_session.getObject(runId)).getRunStatus());
        assertEquals("completed 1/1", s_fixture.waitForEnd(runId));
    }

    @Test
    void queuedDocumentsAreAssignedAndDequeued() throws Exception
    {
        String documentId = s_fixture.document("Inbox", "queued.txt", "A bank.");
        s_fixture.docProcessor().queue(new DfId(documentId), CiTestDocbase.ADMIN, false);
        // DQL qualification for this document's queue items that are not flagged deleted.
        String query = "dmi_queue_item where item_id = '" + documentId + "' and delete_flag=0";
        // Polls for at most 200 × 50 ms, about 10 s, for the server to consume the queue item.
        for (int i = 0; i < 200 && s_fixture.m_session.getObjectByQualification(query) != null; i++)
            Thread.sleep(50);
        assertEquals(null, s_fixture.m_session.getObjectByQualification(query));
        // "A bank." matches Banking's high evidence, so the queued document is auto-assigned.
        assertEquals("assigned_auto", s_fixture.m_session.getObjectByQualification("dm_category_assign where document_id = '"
                + documentId + "'").getString("assign_status"));
    }
}
