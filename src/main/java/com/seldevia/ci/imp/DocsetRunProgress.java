/*
 * Holds a detached snapshot of a run's id, status and counts, filled in by setters as
 * DocsetRun.getProgress does and read back unchanged; no value is validated or derived.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.IDocsetRunProgress;
import com.seldevia.fc.common.IDfId;

public class DocsetRunProgress implements IDocsetRunProgress
{
  public DocsetRunProgress()
  {
    // Nothing to do.
  }


  //--------------------------------------------------------------------------
  //
  // IDocsetRunProgress implementation.
  //
  //--------------------------------------------------------------------------


  public IDfId getRunId()
  {
    return mRunId;
  }


  public void setRunId(IDfId oId)
  {
    mRunId = oId;
  }


  public String getStatus()
  {
    return mstrStatus;
  }


  public void setStatus(String strStatus)
  {
    mstrStatus = strStatus;
  }


  public int getEstimatedCount()
  {
    return miEstimatedCount;
  }


  public void setEstimatedCount(int iCount)
  {
    miEstimatedCount = iCount;
  }


  public int getProcessedCount()
  {
    return miProcessedCount;
  }


  public void setProcessedCount(int iCount)
  {
    miProcessedCount = iCount;
  }


  public boolean isTimeEstimateSupported()
  {
    // Always reports false, whatever value setEstimatedSecToComplete has stored.
    return false;
  }


  public int getEstimatedSecToComplete()
  {
    return miEstimateSecToComplete;
  }


  public void setEstimatedSecToComplete(int iSec)
  {
    miEstimateSecToComplete = iSec;
  }


  //--------------------------------------------------------------------------
  //
  // Attributes.
  //
  //--------------------------------------------------------------------------


  private int miEstimateSecToComplete;
  /**
   * Unset counts read as 0 and unset status and id as null, by Java field defaults.
   */
  private int miProcessedCount;
  private int miEstimatedCount;
  private String mstrStatus;
  private IDfId mRunId;
}
