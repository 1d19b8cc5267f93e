package com.seldevia.cis.service.internal.command;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.ICategoryDefinition;
import com.seldevia.ci.ICiService;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.ITaxonomy;
import com.seldevia.ci.imp.EvidenceElement;
import com.seldevia.cis.service.server.CisTestServer;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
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
    static final String DOCBASE = "cis";
    static final String ADMIN_PATH = "/System/Applications/CI";
    static final String USER = "ciadmin";
    static final String PASSWORD = "s3cret";

    final CisTestServer m_server;
    final IDfSessionManager m_sessionManager;
    final ICiService m_service;
    final IDfSession m_session;
    private final String m_dataDir;

    RunFixture(File home, String... serverLines) throws Exception
    {
        m_dataDir = System.getProperty("dfc.data.dir");
        System.setProperty("dfc.data.dir", new File(home, "docbases").getPath());
        m_server = new CisTestServer(home, DOCBASE, serverLines);
        m_server.start();
        DfLoginInfo login = new DfLoginInfo();
        login.setUser(USER);
        login.setPassword(PASSWORD);
        m_sessionManager = DfClient.getLocalClient().newSessionManager();
        m_sessionManager.setIdentity(DOCBASE, login);
        m_service = (ICiService) DfClient.getLocalClient().newService(ICiService.class.getName(), m_sessionManager);
        m_service.initialize(DOCBASE);
        String host = "127.0.0.1:" + m_server.m_port;
        m_service.enableDocbase("/Categories", ADMIN_PATH, host, host);
        m_service.updateSystemUserInfo(ADMIN_PATH, USER, PASSWORD);
        m_session = m_sessionManager.getSession(DOCBASE);
    }

    void stop() throws Exception
    {
        m_sessionManager.release(m_session);
        m_server.stop();
        if (m_dataDir == null)
            System.clearProperty("dfc.data.dir");
        else
            System.setProperty("dfc.data.dir", m_dataDir);
    }

    IDocProcessor docProcessor() throws Exception
    {
        return m_service.getDocProcessor();
    }

    IDfId categoryClass(String name, String targetAttribute) throws Exception
    {
        ICategoryClass categoryClass = (ICategoryClass) m_session.newObject("dm_category_class");
        categoryClass.setObjectName(name);
        categoryClass.setTargetAttribute(targetAttribute);
        categoryClass.save();
        return categoryClass.getObjectId();
    }

    IDfId defaultClass() throws Exception
    {
        return m_session.getObjectByQualification("dm_category_class where object_name = 'Default Class'").getObjectId();
    }

    /** An online taxonomy under /Categories. */
    IDfId taxonomy(String name) throws Exception
    {
        return category("dm_taxonomy", name, "/Categories", defaultClass(), 75, 20);
    }

    /** A category with keyword evidence ("value ## confidence ## set"). */
    IDfId category(String type, String name, String parentPath, IDfId classId, int onTarget, int candidate,
            String... evidence) throws Exception
    {
        ICategory category = (ICategory) m_session.newObject(type);
        category.setObjectName(name);
        category.setClassId(classId);
        category.link(parentPath);
        ICategoryDefinition definition = category.newCategoryDefinition();
        definition.setOnTargetThreshold(onTarget);
        definition.setCandidateThreshold(candidate);
        Vector sets = new Vector();
        for (String element : evidence)
            EvidenceElement.parseEvidence(element, "keyword", sets);
        definition.setEvidenceSets(sets);
        category.setDefinition(definition);
        if (category instanceof ITaxonomy)
        {
            ((ITaxonomy) category).setTaxonomyVersion("1.0");
            category.setStatus("online");
        }
        category.save();
        return category.getObjectId();
    }

    /** A document with text content in a cabinet, made if needed. */
    String document(String cabinet, String name, String text) throws Exception
    {
        if (m_session.getFolderByPath("/" + cabinet) == null)
        {
            IDfSysObject folder = (IDfSysObject) m_session.newObject("dm_cabinet");
            folder.setObjectName(cabinet);
            folder.save();
        }
        IDfSysObject document = (IDfSysObject) m_session.newObject("dm_document");
        document.setObjectName(name);
        ByteArrayOutputStream content = new ByteArrayOutputStream();
        content.write(text.getBytes(StandardCharsets.UTF_8));
        document.setContentType("crtext");
        document.setContent(content);
        document.link("/" + cabinet);
        document.save();
        return document.getObjectId().getId();
    }

    /** A document set of the documents of a cabinet. */
    IDfId docSet(String name, String cabinet) throws Exception
    {
        IDocset docSet = (IDocset) m_session.newObject("dm_docset");
        docSet.setObjectName(name);
        docSet.setQuery("select r_object_id from dm_document where folder('/" + cabinet + "')", "dql");
        docSet.save();
        return docSet.getObjectId();
    }

    /** Sets the taxonomies of a run. */
    IDocsetRun setTaxonomies(IDfId runId, IDfId... taxonomyIds) throws Exception
    {
        IDocsetRun run = (IDocsetRun) m_session.getObject(runId);
        for (int i = 0; i < taxonomyIds.length; i++)
            run.setTaxonomyId(i, taxonomyIds[i]);
        run.save();
        return run;
    }

    /** Waits until the run has an end status, and answers "status processed/estimated". */
    String waitForEnd(IDfId runId) throws Exception
    {
        for (int i = 0; i < 400; i++)
        {
            IDocsetRun run = (IDocsetRun) m_session.getObject(runId);
            String status = run.getRunStatus();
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
        for (String[] row : rows("select parent_id, document_id, assign_status, relevance, assign_type from dm_category_assign"
                + " where run_id='" + runId.getId() + "'", "parent_id", "document_id", "assign_status", "relevance", "assign_type"))
            assignments.add(name(row[0]) + " " + name(row[1]) + " " + row[2] + " " + row[3] + " " + row[4]);
        Collections.sort(assignments);
        return assignments;
    }

    /** The names of the documents recorded in dm_docstatus for the set, sorted. */
    List<String> recorded(IDfId docSetId) throws Exception
    {
        List<String> names = new ArrayList<String>();
        for (String[] row : rows("select st_object_id from dm_docstatus where st_docset_id='" + docSetId.getId() + "'",
                "st_object_id"))
            names.add(name(row[0]));
        Collections.sort(names);
        return names;
    }

    private String name(String id) throws Exception
    {
        return ((IDfSysObject) m_session.getObject(new DfId(id))).getObjectName();
    }

    private List<String[]> rows(String dql, String... columns) throws Exception
    {
        List<String[]> rows = new ArrayList<String[]>();
        DfQuery query = new DfQuery();
        query.setDQL(dql);
        IDfCollection results = query.execute(m_session, DfQuery.DF_EXEC_QUERY);
        try
        {
            while (results.next())
            {
                String[] row = new String[columns.length];
                for (int i = 0; i < columns.length; i++)
                    row[i] = results.getString(columns[i]);
                rows.add(row);
            }
        }
        finally
        {
            results.close();
        }
        return rows;
    }
}
