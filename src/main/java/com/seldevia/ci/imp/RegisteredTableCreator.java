package com.seldevia.ci.imp;

import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfLogger;

/**
 * Creates, drops and checks the registered tables used by the CIS server:
 * dm_docstatus (the documents processed per document set) and the entity
 * annotation tables dm_dbo.dm_annotation, dm_dbo.dm_object_annotations and
 * dm_dbo.dm_facet_annotations (version 1 of the tables).
 */
public class RegisteredTableCreator
{
    /**
     * dm_docstatus must stay in row 0 of TABLES_V1, because createDocstatusTable reads that row.
     * Each row holds a name and a column list that goes inside the REGISTER TABLE parentheses.
     */
    private static final String DOCSTATUS_TABLE = "dm_docstatus";

    /** The table names ([owner.]name) and their columns, version 1. */
    private static final String[][] TABLES_V1 =
    {
        { DOCSTATUS_TABLE,
          "st_object_id ID, st_docset_id ID" },
        { "dm_dbo.dm_annotation",
          "ann_id INT, ann_value CHAR(255)" },
        { "dm_dbo.dm_object_annotations",
          "ann_object_id ID, ann_detected TIME, ann_index INT, ann_chronicle_id ID, "
          + "ann_type INT, ann_confidence INT, ann_id INT" },
        { "dm_dbo.dm_facet_annotations",
          "ann_object_id ID, ann_type INT, ann_string CHAR(255)" }
    };

    /**
     * @param strAdminGroup the group that administers the tables
     */
    public
    RegisteredTableCreator(
        String strAdminGroup
    )
    {
        mstrAdminGroup = strAdminGroup;
    }

    /**
     * Creates and registers dm_docstatus unless it is registered already.
     */
    public
    void
    createDocstatusTable(
        IDfSession oSession
    )
    throws DfException
    {
        createTable(oSession, TABLES_V1[0][0], TABLES_V1[0][1]);
    }

    /**
     * Creates and registers each table that is not registered yet.
     */
    public
    void
    createTables(
        IDfSession oSession
    )
    throws DfException
    {
        for (int i = 0; i < TABLES_V1.length; i++)
        {
            createTable(oSession, TABLES_V1[i][0], TABLES_V1[i][1]);
        }
    }

    /**
     * Unregisters and drops each table that is registered.
     */
    public
    void
    dropTables(
        IDfSession oSession
    )
    throws DfException
    {
        // Only tables found registered are unregistered, so a second run finds nothing and does
        // nothing.
        for (int i = 0; i < TABLES_V1.length; i++)
        {
            String strTable = TABLES_V1[i][0];
            if (isRegistered(oSession, strTable))
            {
                DocbaseUtil.runDql("UNREGISTER TABLE " + strTable, oSession);
                DfLogger.info(this, "Dropped the registered table {0} (admin group {1})",
                              new String[] { strTable, mstrAdminGroup }, null);
            }
        }
    }

    /**
     * @return true when all the tables are present and registered
     */
    public
    boolean
    checkTablesArePresentAndRegisteredV1(
        IDfSession oSession
    )
    throws DfException
    {
        // Stops at the first table that is not registered.
        for (int i = 0; i < TABLES_V1.length; i++)
        {
            if (!isRegistered(oSession, TABLES_V1[i][0]))
            {
                return false;
            }
        }
        return true;
    }

    private
    void
    createTable(
        IDfSession oSession,
        String     strTable,
        String     strColumns
    )
    throws DfException
    {
        // Registration is skipped when the table already exists, so createTables can be run again
        // after a partial run.
        if (isRegistered(oSession, strTable))
        {
            return;
        }
        DocbaseUtil.runDql("REGISTER TABLE " + strTable + " (" + strColumns + ")", oSession);
        DfLogger.info(this, "Registered the table {0} (admin group {1})",
                      new String[] { strTable, mstrAdminGroup }, null);
    }

    private
    boolean
    isRegistered(
        IDfSession oSession,
        String     strTable
    )
    throws DfException
    {
        // The owner prefix is stripped before the lookup: "dm_dbo.dm_annotation" is looked up as
        // "dm_annotation". A name without a dot is used whole, because indexOf returns -1.
        String strName = strTable.substring(strTable.indexOf('.') + 1);
        IDfQuery oQuery = new DfQuery();
        oQuery.setDQL("select count(*) as cnt from dm_registered where object_name='" + strName + "'");
        IDfCollection oCollection = oQuery.execute(oSession, IDfQuery.DF_READ_QUERY);
        try
        {
            // An empty result counts as not registered. The finally block closes the collection
            // even when getInt throws.
            return oCollection.next() && oCollection.getInt("cnt") > 0;
        }
        finally
        {
            oCollection.close();
        }
    }

    private String mstrAdminGroup = null;
}
