package com.seldevia.ci;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

//--------------------------------------------------------------------------------
// Name: com.seldevia.ci.IDocset
//--------------------------------------------------------------------------------

public interface IDocset
    extends IDfDocument,
            IDfBusinessObject
{
    //definitions for the docset document
    public static final String TYPE_DOCSET                  = "dm_docset"; //river properties
    /**
     * Attribute names of the dm_docset type; the getters and setters below read and write these
     * fields.
     */
    public static final String ATTR_OBJECT_NAME             = "object_name";
    public static final String ATTR_OBJECT_ID               = "r_object_id";

    public static final String ATTR_DESCRIPTION             = "description";//internal
    /**
     * Backs getQueueBound and setQueueBound.
     */
    public static final String ATTR_QUEUE_BOUND             = "queue_bound";//internal
    /**
     * Backs getQualifiers and setQualifiers.
     */
    public static final String ATTR_QUALIFIERS              = "qualifiers";//internal
    /**
     * Holds one of the QUERY_TYPE_* strings below; setQuery and setQueryFromFile take a typeHint
     * alongside the query.
     */
    public static final String ATTR_QUERY_TYPE              = "query_type";//internal
    /**
     * Backs getLastRunId, which gives the id of an IDocsetRun.
     */
    public static final String ATTR_LAST_RUN_ID             = "last_run_id";//internal
    public static final String ATTR_MODIFY_DATE             = "r_modify_date";//internal
    //docset query types
    public static final String QUERY_TYPE_UNDEFINED         = "none"; //internal
    /**
     * "No query" is stored as the string "none", not as null or an empty value.
     */
    public static final String QUERY_TYPE_DQL               = "dql"; //internal
    public static final String QUERY_TYPE_XML               = "xml"; //internal
    public static final String QUERY_TYPE_SMARTLIST         = "smartlist"; //internal

    //run information tags
    public static final String TAG_RUN_INFO                 = "runinfo"; //internal
    /**
     * Tag names are all lowercase with no separators; they must be matched as exact strings.
     */
    public static final String TAG_RUN_ID                   = "runid"; //internal
    public static final String TAG_DOCSET_ID                = "docsetid"; //internal
    public static final String TAG_TAXONOMY_ID              = "taxonomyid"; //internal


    /***************************************************
    * Gets the description
    ***************************************************/
    public String getDescription()
        throws DfException;

    /***************************************************
    * Sets the description
    ***************************************************/
    public void setDescription(String description)
        throws DfException;


    /***************************************************
    * Gets the qualifiers if there are any
    ***************************************************/
    public IQualifierSet getQualifiers()
        throws DfException;


    /***************************************************
    * Sets the qualifiers of the docset
    ***************************************************/
    public void setQualifiers(IQualifierSet qualifierSet)
        throws DfException;


    /***************************************************
    * Is the object bound to the queue
    ***************************************************/
    public boolean getQueueBound()
        throws DfException;


    /***************************************************
    * Sets the bound indicator
    ***************************************************/
    public void setQueueBound(boolean bound)
        throws DfException;


    /***************************************************
    * Get the type of query if any
    ***************************************************/
    public String getQueryType()
        throws DfException;

    /***************************************************
    * Gets the docset query
    ***************************************************/
    public String getQuery()
        throws DfException;


    /***************************************************
    * Sets the docset query
    ***************************************************/
    public void setQuery(String query, String typeHint)
        throws DfException;

    /***************************************************
    * Sets the docset query from a file
    ***************************************************/
    public void setQueryFromFile(String fileName, String typeHint)
        throws DfException;

    /**
     * Id of the most recent IDocsetRun recorded for this docset, stored in last_run_id.
     */
    public IDfId getLastRunId()
        throws DfException;

    public void setLastRunId(IDfId runId)
        throws DfException;


    /***************************************************
    * Creates a new qualifier set
    ***************************************************/
    public IQualifierSet newQualifierSet()
        throws DfException;

    /***************************************************
    * Links the object to the given folder
    ***************************************************/
    public void link(String folderPath)
        throws DfException;

    /***************************************************
    * Unlinks the object from the given folder
    ***************************************************/
    public void unlink(String folderPath)
        throws DfException;
}
