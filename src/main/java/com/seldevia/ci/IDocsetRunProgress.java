/*
 * Holds a run's progress as a mutable value: run id, status string, estimated and processed
 * counts, and an estimated seconds-to-complete figure with a flag saying whether time estimates
 * are supported.
 */
package com.seldevia.ci;

import com.seldevia.fc.common.IDfId;

//--------------------------------------------------------------------------------
// Name: com.seldevia.ci.IDocsetRunProgress
//--------------------------------------------------------------------------------

public interface IDocsetRunProgress
{
    /**
     * started, scheduled, completed and failed equal IDocsetRun's RUN_STATUS_* strings;
     * not_started has no match there.
     */
    public static final String STATUS_NOT_STARTED           = "not_started";
    public static final String STATUS_STARTED               = "started";
    public static final String STATUS_SCHEDULED             = "scheduled";
    public static final String STATUS_COMPLETED             = "completed";
    public static final String STATUS_FAILED                = "failed";

    public IDfId getRunId();
    public void setRunId(IDfId runId);
    public String getStatus();
    public void setStatus(String status);
    public int getEstimatedCount();
    public void setEstimatedCount(int count);
    public int getProcessedCount();
    public void setProcessedCount(int count);
    public boolean isTimeEstimateSupported();
    public int getEstimatedSecToComplete();
    public void setEstimatedSecToComplete(int secToComplete);

}
