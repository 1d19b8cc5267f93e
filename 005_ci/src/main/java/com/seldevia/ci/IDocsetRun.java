/*
 * Describes a docset run as a repository document that is also a business object. String constants
 * give the run type's name, its attribute names and the allowed run type and status values, and
 * integer codes give the run modes; each typed getter and setter declares DfException. The run
 * points at its docset through docset_id, while IDocset holds last_run_id, so the two objects
 * refer to each other. Taxonomy ids are multi-valued and addressed by index, and getProgress
 * returns the run's state as an IDocsetRunProgress.
 */
package com.seldevia.ci;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

//--------------------------------------------------------------------------------
// Name: com.seldevia.ci.IDocsetRun
//--------------------------------------------------------------------------------

public interface IDocsetRun
    extends IDfDocument,
            IDfBusinessObject
{
    //definitions for the docset run document
    public static final String TYPE_DOCSET_RUN              = "dm_docset_run";  //river properties
    /**
     * These three names and r_modify_date carry the same strings as the matching constants in
     * IDocset.
     */
    public static final String ATTR_OBJECT_NAME             = "object_name";
    public static final String ATTR_OBJECT_ID               = "r_object_id";
    public static final String ATTR_TITLE                   = "title"; //indexed
    public static final String ATTR_SUBJECT                 = "subject"; //internal
    public static final String ATTR_MODIFY_DATE             = "r_modify_date"; //indexed

    /**
     * Holds the docset's id, typed as IDfId through getDocsetId and setDocsetId.
     */
    public static final String ATTR_DOCSET_ID               = "docset_id"; //internal
    /**
     * estimated_count and processed_count are plain ints on the run; IDocsetRunProgress has counts
     * under matching getter names.
     */
    public static final String ATTR_ESTIMATED_COUNT         = "estimated_count";//internal
    public static final String ATTR_PROCESSED_COUNT         = "processed_count";//internal
    public static final String ATTR_RUN_OWNER               = "run_owner"; //internal
    /**
     * The values declared for run_type are RUN_TYPE_PROD and RUN_TYPE_TEST; because setRunType
     * takes any String, the type itself does not restrict it to them.
     */
    public static final String ATTR_RUN_TYPE                = "run_type";//internal
    public static final String ATTR_START_TIME              = "start_time";//internal
    /**
     * run_status is also a String; see the RUN_STATUS_* values below, including the formatted
     * error forms.
     */
    public static final String ATTR_RUN_STATUS              = "run_status";//internal
    /**
     * run_interval and run_mode are ints read through getRunInterval and getRunMode; 0 is the
     * undefined value for both, per RUN_INTERVAL_UNDEFINED and RUN_MODE_UNDEFINED.
     */
    public static final String ATTR_RUN_INTERVAL            = "run_interval";//internal
    public static final String ATTR_RUN_MODE                = "run_mode";//internal
    /**
     * run_now is a boolean kept apart from the scheduling flag behind getScheduleEnabled, so a run
     * can carry both settings at once.
     */
    public static final String ATTR_RUN_NOW                 = "run_now"; //internal
    /**
     * taxonomy_id is repeating: setTaxonomyId and getTaxonomyId take an index, and
     * getAttrLength(ATTR_TAXONOMY_ID) reports how many values it holds.
     */
    public static final String ATTR_TAXONOMY_ID             = "taxonomy_id"; //internal

    /**
     * "production" is the same string as HOST_TYPE_PROD in IDocProcessor and ICiConfig, so a bare
     * value match cannot tell which field it came from.
     */
    public static final String RUN_TYPE_PROD                = "production"; //internal
    public static final String RUN_TYPE_TEST                = "test"; //internal
//definitions for run status values
    public static final String RUN_STATUS_NOT_SCHEDULED           = "not_scheduled"; //internal
    /**
     * started, scheduled, completed and failed equal IDocsetRunProgress's STATUS_* strings, but
     * not_scheduled differs from that interface's not_started, so mapping between the two must
     * handle that case.
     */
    public static final String RUN_STATUS_STARTED           = "started"; //internal
    public static final String RUN_STATUS_SCHEDULED = "scheduled"; //internal
    /**
     * The status "run_now" is the same text as the ATTR_RUN_NOW attribute name, though one is a
     * value and the other a field name.
     */
    public static final String RUN_STATUS_RUN_NOW           = "run_now"; //internal
    public static final String RUN_STATUS_COMPLETED         = "completed"; //internal
    public static final String RUN_STATUS_COMPLETED_ONE_ERROR       = "completed with 1 error"; //internal
    /**
     * A format pattern, not a literal: String.format(RUN_STATUS_COMPLETED_ERRORS, 3) yields
     * "completed with 3 errors", while a count of one has its own singular constant. Both differ
     * from RUN_STATUS_COMPLETED, so an equality test against that constant alone will not match
     * runs finished with errors.
     */
    public static final String RUN_STATUS_COMPLETED_ERRORS       = "completed with %d errors"; //internal
    public static final String RUN_STATUS_FAILED            = "failed"; //internal

    //definitions for run modes
    public static final int RUN_MODE_UNDEFINED                    = 0; //internal
    /**
     * The delay units run in order from minutes (1) to months (5), so 1 to 5 spans every defined
     * unit and 0 means none.
     */
    public static final int RUN_MODE_DELAY_IN_MINUTES       = 1; //internal
    public static final int RUN_MODE_DELAY_IN_HOURS        = 2; //internal
    public static final int RUN_MODE_DELAY_IN_DAYS         = 3; //internal
    public static final int RUN_MODE_DELAY_IN_WEEKS         = 4; //internal
    public static final int RUN_MODE_DELAY_IN_MONTHS        = 5; //internal

    public static final int RUN_INTERVAL_UNDEFINED                = 0; //internal


    /***************************************************
    * Gets the docset ID
    ***************************************************/
    public IDfId getDocsetId()
        throws DfException;

    /***************************************************
    * Sets the docset ID
    ***************************************************/
    public void setDocsetId(IDfId docsetId)
        throws DfException;

    /***************************************************
    * Gets the estimated count
    ***************************************************/
    public int getEstimatedCount()
        throws DfException;

    /***************************************************
    * Sets the estimated count
    ***************************************************/
    public void setEstimatedCount(int estimatedCount)
        throws DfException;

    /***************************************************
    * Gets the processed count
    ***************************************************/
    public int getProcessedCount()
        throws DfException;

    /***************************************************
    * Sets the processed count
    ***************************************************/
    public void setProcessedCount(int processedCount)
        throws DfException;


    /***************************************************
    * Gets the run owner
    ***************************************************/
    public String getRunOwner()
        throws DfException;

    /***************************************************
    * Sets the run owner
    ***************************************************/
    public void setRunOwner(String runOwner)
        throws DfException;

    /***************************************************
    * Gets the run type
    ***************************************************/
    public String getRunType()
        throws DfException;

    /***************************************************
    * Sets the run type
    ***************************************************/
    public void setRunType(String runType)
        throws DfException;

    /***************************************************
    * Gets the start time
    ***************************************************/
    public IDfTime getStartTime()
        throws DfException;

    /***************************************************
    * Sets the start time
    ***************************************************/
    public void setStartTime(IDfTime startTime)
        throws DfException ;

    /***************************************************
    * Gets the run interval
    ***************************************************/
    public int getRunInterval()
        throws DfException;

    /***************************************************
    * Sets the run interval
    ***************************************************/
    public void setRunInterval(int runInterval)
        throws DfException ;

    /***************************************************
    * Gets the run mode
    ***************************************************/
    public int getRunMode()
        throws DfException;

    /***************************************************
    * Sets the run mode
    ***************************************************/
    public void setRunMode(int runMode)
        throws DfException ;


    /***************************************************
    * Gets the run now flag
    ***************************************************/
    public boolean getRunNow()
        throws DfException;

    /***************************************************
    * Sets the run now flag
    ***************************************************/
    public void setRunNow(boolean runNow)
        throws DfException ;

    /**
     * Boolean scheduling flag, read and written independently of getRunNow and setRunNow.
     */
    public boolean getScheduleEnabled()
        throws DfException;

    public void setScheduleEnabled(boolean scheduleEnabled)
        throws DfException;

    /***************************************************
    * Gets the run status
    ***************************************************/
    public String getRunStatus()
        throws DfException;

    /***************************************************
    * Sets the run status
    ***************************************************/
    public void setRunStatus(String runStatus)
        throws DfException ;

    /***************************************************
    * Sets the index'th taxonomy id
    ***************************************************/
    public void setTaxonomyId(int index, IDfId taxonomyId)
        throws DfException ;

    /***************************************************
    * Gets the index'th taxonomy id
    ***************************************************/
    public IDfId getTaxonomyId(int index)
        throws DfException;

    /**
     * Number of taxonomy ids on the run; bound loops over getTaxonomyId with it instead of probing
     * indexes.
     */
    public int getTaxonomyCount()
        throws DfException;


    /***************************************************
    * Gets the first taxonomy id
    ***************************************************/
    @Deprecated
    public IDfId getFirstTaxonomyId()
        throws DfException;

    /***************************************************
    * Sets the first taxonomy id
    ***************************************************/
    @Deprecated
    public void setFirstTaxonomyId(IDfId taxonomyId)
        throws DfException ;

    /***************************************************
    * Gets the progress of this run
    ***************************************************/
    public IDocsetRunProgress getProgress()
        throws DfException;

    /***************************************************
    * Gets the number of values of the given attribute
    ***************************************************/
    public int getAttrLength(String attribute)
        throws DfException;

}
