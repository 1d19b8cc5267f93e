/*
 * One shared fixture serves the whole class: a taxonomy "Economy" with a single category "Banking"
 * whose rule mentions "bank". The first test checks that production and test runs created through
 * the document processor come back finished, and that only the matching document is assigned. The
 * second test runs SyncUtil as its command line to write the production and test snapshots of that
 * taxonomy. It then sends a delete and a TEST-mode synchronize command to the server over a
 * CISClient. That deletion removes the shared taxonomy the first test also uses.
 */
package com.seldevia.cis.service.internal.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.ISynchronizer;
import com.seldevia.ci.tools.SyncUtil;
import com.seldevia.cis.service.command.CommandExecutionMode;
import com.seldevia.cis.service.command.CommandFactory;
import com.seldevia.cis.service.server.CISClient;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Synchronization over RMI (Synchronizer to the CIS server's SynchronizerSrv), SyncUtil, taxonomy snapshots.
 */
class SynchronizationTest
{
    /**
     * One directory serves the whole class, and the second test expects the server's
     * synchronization folder directly under it.
     */
    @TempDir
    static File s_home;
    private static RunFixture s_fixture;
    private static IDfId s_economy;

    @BeforeAll
    static void startServer() throws Exception
    {
        s_fixture = new RunFixture(s_home);
        s_economy = s_fixture.taxonomy("Economy");
        // Of the two documents made in the first test, only bank.txt contains "bank", which is why
        // the test run assigns only it.
        s_fixture.category("Banking", "/Categories/Economy", s_fixture.defaultClass(), 60, 20,
                "bank ## high ## 0");
    }

    @AfterAll
    static void stopServer() throws Exception
    {
        s_fixture.stop();
    }

    @Test
    void runsCreatedWithSynchronizationHaveEndedWhenTheyAreReturned() throws Exception
    {
        s_fixture.document("Mail", "bank.txt", "The bank.");
        s_fixture.document("Mail", "other.txt", "Other.");
        IDfId docSetId = s_fixture.docSet("Mail", "Mail");
        IDocProcessor processor = s_fixture.docProcessor();

        // Both documents must be processed by the time the run is returned, and its run-now flag
        // must already be cleared.
        IDocsetRun production = processor.createProductionRun("Production", docSetId, CiTestDocbase.ADMIN, true, true, false);
        assertEquals("completed 2/2", production.getRunStatus() + " " + production.getProcessedCount() + "/"
                + production.getEstimatedCount());
        assertFalse(production.getRunNow());
        ISynchronizer synchronizer = s_fixture.m_service.getSynchronizer();
        // The same status value is expected later for the taxonomy, after SyncUtil has run.
        assertEquals(10, synchronizer.getStatus(docSetId, "production"));

        IDocsetRun test = processor.createTestRun("Test", docSetId, CiTestDocbase.ADMIN, Arrays.asList(s_economy), true, true, false);
        assertEquals("completed", test.getRunStatus());
        // Exactly one assignment is expected: Banking on bank.txt, made automatically, with 75, in
        // the test run; other.txt gets none.
        assertEquals(Arrays.asList("Banking bank.txt assigned_auto 75 test"), s_fixture.assignments(test.getObjectId()));
    }

    @Test
    void syncUtilWritesTheSnapshotsOfATaxonomy() throws Exception
    {
        File synchronization = new File(s_home, "synchronization");
        // Snapshots are named by the taxonomy id, one file under production/ and one under test/.
        File production = new File(synchronization, "production/" + s_economy.getId() + ".xml");
        File test = new File(synchronization, "test/" + s_economy.getId() + ".xml");

        SyncUtil.main(new String[] { "-Docbase:" + CiTestDocbase.DOCBASE, "-UserName:" + CiTestDocbase.ADMIN,
                "-Password:" + RunFixture.PASSWORD, "-Host:production", "-Taxonomy:Economy" });
        // ISO-8859-1 maps every byte to one char, so the contains checks work whatever the
        // snapshot's encoding.
        String snapshot = new String(Files.readAllBytes(production.toPath()), StandardCharsets.ISO_8859_1);
        assertTrue(snapshot.contains("Banking") && snapshot.contains("<tef"), snapshot);
        assertTrue(test.isFile());
        assertEquals(10, s_fixture.m_service.getSynchronizer().getStatus(s_economy, "localhost"));

        CISClient client = new CISClient("127.0.0.1", s_fixture.m_server.m_port);
        client.start();
        // The delete command must remove the production snapshot; the acknowledgement of the next
        // command marks when it is done.
        client.sendCommand(CommandFactory.createDeleteTaxonomyCommand(s_economy.getId()));
        // commands are processed in turn: once the next one is acknowledged, the deletion is done
        client.sendCommand(CommandFactory.createSynchronizeTaxonomyCommand(s_economy.getId(), CommandExecutionMode.TEST));
        assertFalse(production.exists());
        // The test snapshot is written after the TEST-mode command is acknowledged, so the loop
        // polls it up to 200 times every 50 ms, about 10 s.
        for (int i = 0; i < 200 && !test.isFile(); i++)
            Thread.sleep(50);
        // The client is closed before the final assertion, so a failure there does not leave the
        // connection open.
        client.stop();
        assertTrue(test.isFile());
    }
}
