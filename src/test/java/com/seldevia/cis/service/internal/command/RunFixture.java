/*
 * Starts a CIS test server in a temporary home, enables the test docbase against that server's
 * local port and sets the CI system user. It opens one admin session that every helper uses until
 * stop releases it. The helpers create repository objects through that session: online taxonomies,
 * categories with thresholds, qualifiers and evidence, text documents in cabinets, and query-based
 * document sets. They also read results back, polling a run until it ends and listing its
 * assignments and the set's docstatus rows as sorted, readable strings. The constructor must run
 * before any helper, and stop releases the session before the server.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.ci.CiTestDocbase;
import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.imp.EvidenceElement;
import com.seldevia.ci.imp.Qualifier;
import com.seldevia.cis.service.server.CisTestServer;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Vector;

/**
 * Test helper: a CIS server on a CI-enabled docbase in a temporary home, its system user set, with taxonomies,
 * documents and document sets made through the repository side.
 */
class RunFixture
{
    /** the system user's password */
    static final String PASSWORD = "s3cret";

    final CisTestServer m_server;
    final IDfSessionManager m_sessionManager;
    final ICiService m_service;
    final IDfSession m_session;

    RunFixture(File home, String... serverLines) throws Exception
    {
        // The server is built first because the service below is enabled with its port.
        m_server = new CisTestServer(home, CiTestDocbase.DOCBASE, serverLines);
        m_service = CiTestDocbase.enabled(new File(home, "docbases"), "127.0.0.1:" + m_server.m_port);
        m_server.start();
        // The system user is set only after the server has started.
        m_service.updateSystemUserInfo("/System/Applications/CI", CiTestDocbase.ADMIN, PASSWORD);
        m_sessionManager = CiTestDocbase.sessionManager(CiTestDocbase.ADMIN);
        m_session = m_sessionManager.getSession(CiTestDocbase.DOCBASE);
    }

    void stop() throws Exception
    {
        m_sessionManager.release(m_session);
        m_server.stop();
    }

    IDocProcessor docProcessor() throws Exception
    {
        return m_service.getDocProcessor();
    }

    IDfId defaultClass() throws Exception
    {
        // Looked up by name on every call; relies on a category class named 'Default Class'
        // existing.
        return m_session.getObjectByQualification("dm_category_class where object_name = 'Default Class'").getObjectId();
    }

    /** An online taxonomy under /Categories. */
    IDfId taxonomy(String name) throws Exception
    {
        ICategory taxonomy = CiTestDocbase.newCategory(m_session, "dm_taxonomy", name, defaultClass(), "/Categories");
        taxonomy.setStatus("online");
        taxonomy.save();
        return taxonomy.getObjectId();
    }

    /**
     * A category with its thresholds and evidence in the stored form ("value ## confidence ## set"), "category:"
     * before a category element, "qualifier:" before a qualifier ("tag#op#value").
     */
    IDfId category(String name, String parentPath, IDfId classId, int onTarget, int candidate, String... evidence)
            throws Exception
    {
        ICategory category = CiTestDocbase.newCategory(m_session, "dm_category", name, classId, parentPath);
        ICategoryDefinition definition = category.newCategoryDefinition();
        definition.setOnTargetThreshold(onTarget);
        definition.setCandidateThreshold(candidate);
        Vector sets = new Vector();
        for (String element : evidence)
        {
            // 10 is the length of "qualifier:", so e.g. "qualifier:subject#equal#law" adds the
            // qualifier "subject#equal#law".
            if (element.startsWith("qualifier:"))
                definition.getQualifiers().addQualifier(new Qualifier(element.substring(10)));
            else if (element.startsWith("category:"))
                EvidenceElement.parseEvidence(element.substring(9), "category", sets);
            else
                EvidenceElement.parseEvidence(element, "keyword", sets);
        }
        definition.setEvidenceSets(sets);
        category.setDefinition(definition);
        category.save();
        return category.getObjectId();
    }

    /** A document with text content in a cabinet, made if needed. */
    String document(String cabinet, String name, String text) throws Exception
    {
        // The cabinet is created only when the path is absent, so later calls with the same
        // cabinet reuse it.
        if (m_session.getFolderByPath("/" + cabinet) == null)
        {
            IDfSysObject folder = (IDfSysObject) m_session.newObject("dm_cabinet");
            folder.setObjectName(cabinet);
            folder.save();
        }
        IDfSysObject document = CiTestDocbase.newTextDocument(m_session, name, text);
        document.link("/" + cabinet);
        document.save();
        return document.getObjectId().getId();
    }

    /** A document set of the documents of a cabinet. */
    IDfId docSet(String name, String cabinet) throws Exception
    {
        IDocset docSet = (IDocset) m_session.newObject("dm_docset");
        docSet.setObjectName(name);
        // The set is defined by a DQL query on the cabinet, so documents added to it later become
        // part of the set on the next run.
        docSet.setQuery("select r_object_id from dm_document where folder('/" + cabinet + "')", "dql");
        docSet.save();
        return docSet.getObjectId();
    }

    /** Waits until the run has an end status, and answers "status processed/estimated". */
    String waitForEnd(IDfId runId) throws Exception
    {
        // Polls for at most 400 × 50 ms, about 20 s, and re-fetches the run each time so status
        // changes from the server are seen.
        for (int i = 0; i < 400; i++)
        {
            IDocsetRun run = (IDocsetRun) m_session.getObject(runId);
            String status = run.getRunStatus();
            // Any status starting with "completed", such as "completed with 1 error", counts as an
            // end, as does "failed".
            if (status.startsWith("completed") || status.equals("failed"))
                return status + " " + run.getProcessedCount() + "/" + run.getEstimatedCount();
            Thread.sleep(50);
        }
        throw new AssertionError("The run did not end");
    }

    /** The assignments of a run, sorted: "category document status relevance type". */
    List<String> assignments(IDfId runId) throws Exception
    {
        List<String> assignments = new ArrayList<String>();
        for (String row : CiTestDocbase.rows(m_session, "select parent_id, document_id, assign_status, relevance, assign_type"
                + " from dm_category_assign where run_id='" + runId.getId() + "'"))
        {
            // Columns are separated by single spaces, so this relies on no column value containing
            // a space.
            String[] columns = row.split(" ");
            // Category and document ids are turned into object names, giving rows such as "Banking
            // bank.txt assigned_auto 75 active".
            assignments.add(name(columns[0]) + " " + name(columns[1]) + " " + columns[2] + " " + columns[3] + " " + columns[4]);
        }
        // Sorting makes the list independent of the order in which the query returns rows.
        Collections.sort(assignments);
        return assignments;
    }

    /** The names of the documents recorded in dm_docstatus for the set, sorted. */
    List<String> recorded(IDfId docSetId) throws Exception
    {
        List<String> names = new ArrayList<String>();
        for (String id : CiTestDocbase.rows(m_session, "select st_object_id from dm_docstatus where st_docset_id='"
                + docSetId.getId() + "'"))
            names.add(name(id));
        Collections.sort(names);
        return names;
    }

    private String name(String id) throws Exception
    {
        return ((IDfSysObject) m_session.getObject(new DfId(id))).getObjectName();
    }
}
