/*
 * Deletes detected person, location and company entity annotations for the documents of one
 * docset, or empties the annotation and document-status tables entirely. The inherited
 * CisScript.execute parses the connection options and opens a session manager. It then calls the
 * execute override here, which picks the docset path or the whole-repository path and releases the
 * session afterwards. The docset path first reads document ids from dm_docstatus into a set. It
 * then deletes each document's rows from the object and facet annotation tables, and removes the
 * docset's dm_docstatus rows last.
 */
package com.seldevia.ci.tools;

import com.seldevia.ci.util.CmdLineList;
import com.seldevia.cis.annotation.IAnnotationAspect;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

import java.util.HashSet;
import java.util.Set;

/**
 * This script deletes all detected entities associated with documents in the
 * given space (<code>-Docset</code> parameter). To wipe up the entire
 * repository of entities, use the <code>-All</code> parameter (i.e. erase all
 * rows from {@code dm_dbo.dm_object_annotations},
 * {@code dm_dbo.dm_facet_annotations} and {@code dm_docstatus}).
 * <p>
 * Sample usage:<br>
 * {@code clear_entities -Repository:testRepo -Username:user -Password:*****
 * -Docset:0c11124180000936 } (docset is also known as space ID in CenterStage).
 * 
 */
public class ClearEntities extends CisScript {
    private static final String NAME = "clear_entities";
    private static final String HELP = "Use this script to remove detected entities from all documents of a space.";
    private static final String DOCSET_PARAM = "-Docset";
    private static final String ALL_PARAM = "-All";
    /**
     * Both descriptors are flagged required, so the usage line prints them without brackets, even
     * though execute accepts either one on its own.
     */
    private static final CisScript.Param[] PARAMS = new CisScript.Param[] {
            new CisScript.Param(DOCSET_PARAM + ":id", true,
                    "Docset id (same as space id for CenterStage docsets)."),
            new CisScript.Param(ALL_PARAM, true,
                    "Remove all entities from the repository") };

    /**
     * Private, so instances are created only through main.
     */
    private ClearEntities() {
        super(NAME, HELP, PARAMS);
    }

    @Override
    protected void execute(CmdLineList args, String docbase,
            IDfSessionManager manager) throws DfException {
        String docset = args.get(DOCSET_PARAM);
        String all = args.get(ALL_PARAM);
        // When neither option is given, usage is printed before any session is taken from the
        // manager.
        if (docset == null && all == null) {
            showUsage("Docset not specified");
            return;
        }

        IDfSession session = manager.getSession(docbase);
        try {
            // When both -Docset and -All are given, the docset branch runs, since only a null
            // docset selects the full wipe.
            if (docset == null) {
                // Means -All was given
                clearAllEntities(session);
            } else {
                clearEntities(docset, session);
            }
        } finally {
            // Released in finally so the session goes back to the manager even if a DELETE throws.
            manager.release(session);
        }
    }

    private static void clearEntities(String docset, IDfSession session)
            throws DfException {
        // A set, so a document listed more than once for the docset is cleared and counted once.
        Set<String> docIds = new HashSet<String>();
        int docs = 0;
        int entities = 0;
        // Single quotes are doubled so the docset id stays a DQL literal
        String escapedDocset = docset.replace("'", "''");

        System.out.println("Clearing docset " + docset);
        IDfQuery select = new DfQuery(String.format(
                "SELECT st_object_id FROM dm_docstatus WHERE st_docset_id='%s'",
                escapedDocset));
        // All ids are collected and the collection closed before any DELETE runs, so no read
        // cursor stays open while the deletes execute.
        IDfCollection collection = select.execute(session, IDfQuery.DF_READ_QUERY);
        while (collection.next()) {
            docIds.add(collection.getString("st_object_id"));
        }
        collection.close();

        for (String docId : docIds) {
            String dql = String.format("DELETE FROM %s WHERE %s='%s' AND %s IN (%d,%d,%d)",
                    "dm_dbo.dm_object_annotations", "ann_object_id", docId,
                    "ann_type", Integer.valueOf(IAnnotationAspect.PERSON_ENTITY), Integer.valueOf(IAnnotationAspect.LOCATION_ENTITY), Integer.valueOf(IAnnotationAspect.COMPANY_ENTITY));
            IDfQuery clearObject = new DfQuery(dql);
            // rows_deleted from the single result row counts the entity annotations removed for
            // this document. The facet delete below is not added, so two documents losing 3 and 2
            // object annotations report 2 objects and 5 entities.
            collection = clearObject.execute(session, IDfQuery.DF_EXEC_QUERY);
            collection.next();
            entities += collection.getInt("rows_deleted");
            collection.close();
            docs++;

            dql = String.format("DELETE FROM %s WHERE %s='%s' AND %s IN (%d,%d,%d)",
                    "dm_dbo.dm_facet_annotations",
                    "ann_object_id", docId,
                    "ann_type", Integer
                            .valueOf(IAnnotationAspect.PERSON_ENTITY), Integer
                            .valueOf(IAnnotationAspect.LOCATION_ENTITY),
                    Integer.valueOf(IAnnotationAspect.COMPANY_ENTITY));
            IDfQuery clearFacet = new DfQuery(dql);
            collection = clearFacet.execute(session, IDfQuery.DF_EXEC_QUERY);
            collection.close();
        }

        // Status rows go last. If a delete above throws, they remain, and a rerun reads the same
        // document ids again.
        IDfQuery delete = new DfQuery(String.format("DELETE FROM dm_docstatus WHERE st_docset_id='%s'", escapedDocset));
        collection = delete.execute(session, IDfQuery.DF_EXEC_QUERY);
        collection.close();

        System.out.println("Cleared objects:\t" + docs);
        System.out.println("Cleared entities:\t" + entities);
    }

    private static void clearAllEntities(IDfSession session)
            throws DfException {
        System.out.println("Clearing all docsets");

        // Unlike the docset path, these deletes have no ann_type filter, so every annotation row
        // is removed, not only person, location and company ones, and no counts are read.
        String dql = String.format("DELETE FROM %s", "dm_dbo.dm_object_annotations");
        IDfQuery clearObject = new DfQuery(dql);
        IDfCollection collection = clearObject.execute(session, IDfQuery.DF_EXEC_QUERY);
        collection.close();

        dql = String.format("DELETE FROM %s", "dm_dbo.dm_facet_annotations");
        IDfQuery clearFacet = new DfQuery(dql);
        collection = clearFacet.execute(session, IDfQuery.DF_EXEC_QUERY);
        collection.close();

        IDfQuery delete = new DfQuery("DELETE FROM dm_docstatus");
        collection = delete.execute(session, IDfQuery.DF_EXEC_QUERY);
        collection.close();

        System.out.println("Done");
    }

    /**
     * Main function.
     * 
     * @param args
     *            arguments
     */
    public static void main(String[] args) {
        ClearEntities script = new ClearEntities();
        script.execute(args);
    }
}
