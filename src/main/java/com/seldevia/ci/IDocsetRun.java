/*
 * Declares the contract for a stored record of one docset run: the repository type name, the names
 * of the attributes it keeps, the allowed run types and status strings, the integer codes for
 * scheduling, and typed getters and setters over those attributes. Every accessor declares
 * DfException, so each read and each write can fail and must be handled by the caller.
 */
package com.seldevia.ci;

import com.seldevia.fc.client.IDfBusinessObject;
import com.seldevia.fc.client.IDfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

@SuppressWarnings("JavaDoc")
public interface IDocsetRun extends IDfDocument, IDfBusinessObject {
    String TYPE_DOCSET_RUN = "dm_docset_run";

    String ATTR_OBJECT_NAME = "object_name";
    String ATTR_OBJECT_ID = "r_object_id";
    String ATTR_TITLE = "title";
    String ATTR_MODIFY_DATE = "r_modify_date";

    String ATTR_DOCSET_ID = "docset_id";
    String ATTR_ESTIMATED_COUNT = "estimated_count";
    String ATTR_PROCESSED_COUNT = "processed_count";
    String ATTR_RUN_OWNER = "run_owner";
    String ATTR_RUN_TYPE = "run_type";
    String ATTR_START_TIME = "start_time";
    String ATTR_RUN_STATUS = "run_status";
    String ATTR_RUN_INTERVAL = "run_interval";
    String ATTR_RUN_MODE = "run_mode";
    String ATTR_RUN_NOW = "run_now";
    String ATTR_TAXONOMY_ID = "taxonomy_id";

    String RUN_TYPE_PROD = "production";
    String RUN_TYPE_TEST = "test";

    String RUN_STATUS_NOT_SCHEDULED = "not_scheduled";
    String RUN_STATUS_STARTED = "started";
    String RUN_STATUS_SCHEDULED = "scheduled";
    /**
     * Its value equals the string in ATTR_RUN_NOW, but one is a status value and the other is an
     * attribute name, so the two should not be swapped.
     */
    String RUN_STATUS_RUN_NOW = "run_now";
    String RUN_STATUS_COMPLETED = "completed";
    String RUN_STATUS_COMPLETED_ONE_ERROR = "completed with 1 error";
    /**
     * A format template for String.format with the error count, so a count of 3 gives "completed
     * with 3 errors"; a single error has its own constant instead.
     */
    String RUN_STATUS_COMPLETED_ERRORS = "completed with %d errors";
    String RUN_STATUS_FAILED = "failed";

    // run mode is the value that corresponds to run interval in time units
    int RUN_MODE_UNDEFINED = 0;
    /**
     * Codes 1 to 5 name the time unit for getRunMode and setRunMode, while 0 means the mode is
     * undefined.
     */
    int RUN_MODE_DELAY_IN_MINUTES = 1;
    int RUN_MODE_DELAY_IN_HOURS = 2;
    int RUN_MODE_DELAY_IN_DAYS = 3;
    int RUN_MODE_DELAY_IN_WEEKS = 4;
    int RUN_MODE_DELAY_IN_MONTHS = 5;

    /**
     * Zero marks an interval that has not been set, which matches RUN_MODE_UNDEFINED for the mode.
     */
    int RUN_INTERVAL_UNDEFINED = 0;

    IDfId getDocsetId() throws DfException;

    void setDocsetId(IDfId id) throws DfException;

    int getEstimatedCount() throws DfException;

    void setEstimatedCount(int iCount) throws DfException;

    int getProcessedCount() throws DfException;

    void setProcessedCount(int iCount) throws DfException;

    String getRunOwner() throws DfException;

    void setRunOwner(String sOwner) throws DfException;

    String getRunType() throws DfException;

    void setRunType(String runType) throws DfException;

    IDfTime getStartTime() throws DfException;

    void setStartTime(IDfTime dtStartTime) throws DfException;

    int getRunInterval() throws DfException;

    void setRunInterval(int iDelay) throws DfException;

    int getRunMode() throws DfException;

    void setRunMode(int iMode) throws DfException;

    boolean getRunNow() throws DfException;

    void setRunNow(boolean bFlag) throws DfException;

    boolean getScheduleEnabled() throws DfException;

    void setScheduleEnabled(boolean bEnabled) throws DfException;

    String getRunStatus() throws DfException;

    void setRunStatus(String sStatus) throws DfException;

    /**
     * The index picks one of several taxonomy ids, and getTaxonomyCount reports how many there
     * are.
     */
    void setTaxonomyId(int index, IDfId id) throws DfException;

    IDfId getTaxonomyId(int index) throws DfException;

    int getTaxonomyCount() throws DfException;

    @Deprecated
    IDfId getFirstTaxonomyId() throws DfException;

    @Deprecated
    void setFirstTaxonomyId(IDfId id) throws DfException;

    IDocsetRunProgress getProgress() throws DfException;
}
