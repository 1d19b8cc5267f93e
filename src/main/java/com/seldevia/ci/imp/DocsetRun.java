/*
 * Stores one docset run as a repository document, where each property accessor reads or writes a
 * named attribute of the underlying object. The scheduling methods keep start time, run interval
 * and run status in step. New objects get default values in init, and saves and deletions publish
 * an event through the event coordinator. A deletion first clears the reference a docset may hold
 * to this run, and getProgress copies the current status and counts into a detached progress
 * object.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ICiEvent;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.IDocsetRunProgress;
import com.seldevia.fc.client.DfDocument;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

public class DocsetRun  extends DfDocument implements IDocsetRun
{
  /**
   * Version string.
   */
  public static final String VERSION = "1.0";

  /**
   * Vendor string.
   */
  public static final String COPYRIGHT =
    "Copyright (c) 1998-2009 EMC Corporation. All Rights Reserved.";


  /**
   * API feature list.
   */
  public static final String FEATURE_LIST =
    "bulk_load" +
    "," +
    "subclassing";


  /**
   * null date value
   */
  private static final String NULL_DATE = "nulldate";


   /**
    * Constructor.
    */
  public DocsetRun() throws DfException
  {
    // Nothing to do.
  }


  /**
   * Gets the version string.
   *
   * @return version
   */
  public String getVersion()
  {
    return VERSION;
  }


  /**
   * Gets the vendor string.
   *
   * @return vendor string
   */
  public String getVendorString()
  {
    return COPYRIGHT;
  }


  /**
   * Returns whether the API is compatible with the specified version.
   *
   * @param  oVersion the specified version
   *
   * @return <code>true</code>
   *         if the API is compatible with the specified version
   */
  public boolean isCompatible(String oVersion)
  {
    // Compatibility is exact string equality with VERSION, so "1.0" matches and "1" does not; a
    // null argument throws NullPointerException.
    return oVersion.equals(VERSION);
  }


  /**
   * Returns whether the API supports the given feature.
   *
   * @param  oFeature the given feature
   *
   * @return <code>true</code>
   *         if the API supports the given feature
   */
  public boolean supportsFeature(String oFeature)
  {
    // The check is a substring search in the single string "bulk_load,subclassing", not a lookup
    // of whole comma-separated names.
    return FEATURE_LIST.indexOf(oFeature) >= 0;
  }


  public void save() throws DfException
  {
    // isNew is read before super.save() so the event type reflects the state before saving: a
    // first save sends type 1 and later saves send type 2. The event is fired only if the save did
    // not throw.
    boolean fIsNew = isNew();
    super.save();
    sendEvent(fIsNew ? 1 : 2);
  }


  public void destroy() throws DfException
  {
    // The docset reference is cleared and the event is sent while this object still exists,
    // because sendEvent reads its id, name and session; if super.destroy() then throws, the event
    // has already gone out.
    updateDocset();
    sendEvent(3);
    super.destroy();
  }


  protected void init() throws DfException
  {
    super.init();
    // Existing objects keep their stored values; only a new object gets defaults.
    if (!isNew())
    {
      return;
    }
    // Disabling the schedule also sets the start time to the null date, the interval to undefined
    // and the status to "not_scheduled", so a new run starts unscheduled, not run-now, with
    // undefined mode and type "test".
    setScheduleEnabled(false);
    setRunNow(false);
    setRunMode(IDocsetRun.RUN_MODE_UNDEFINED);
    setRunType("test");
  }


  //--------------------------------------------------------------------------
  //
  // IDocsetRun implementation.
  //
  //--------------------------------------------------------------------------


  public IDfId getDocsetId() throws DfException
  {
    return getId("docset_id");
  }


  public void setDocsetId(IDfId oId) throws DfException
  {
    setId("docset_id", oId);
  }


  public int getEstimatedCount() throws DfException
  {
    return getInt("estimated_count");
  }


  public void setEstimatedCount(int iVal) throws DfException
  {
    setInt("estimated_count", iVal);
  }


  public int getProcessedCount() throws DfException
  {
    return getInt("processed_count");
  }


  public void setProcessedCount(int iVal) throws DfException
  {
    setInt("processed_count", iVal);
  }


  public String getRunOwner() throws DfException
  {
    return getString("run_owner");
  }


  public void setRunOwner(String str) throws DfException
  {
    setString("run_owner", str);
  }


  public String getRunType() throws DfException
  {
    return getString("run_type");
  }


  public void setRunType(String str) throws DfException
  {
    setString("run_type", str);
  }


  public IDfTime getStartTime() throws DfException
  {
    return getTime("start_time");
  }


  public void setStartTime(IDfTime oTime) throws DfException
  {
    setTime("start_time", oTime);
  }


  public int getRunInterval() throws DfException
  {
    return getInt("run_interval");
  }


  public void setRunInterval(int iVal) throws DfException
  {
    setInt("run_interval", iVal);
  }


  public int getRunMode() throws DfException
  {
    return getInt("run_mode");
  }


  public void setRunMode(int iVal) throws DfException
  {
    setInt("run_mode", iVal);
  }


  public boolean getRunNow() throws DfException
  {
    return getBoolean("run_now");
  }


  public void setRunNow(boolean fVal) throws DfException
  {
    setBoolean("run_now", fVal);
  }


  public boolean getScheduleEnabled() throws DfException
  {
    // No flag is stored: the schedule counts as enabled exactly when the start time is not the
    // null date, so setStartTime alone can switch it.
    return !(getStartTime().isNullDate());
  }


  public void setScheduleEnabled(boolean fVal) throws DfException
  {
    if (fVal)
    {
      IDfTime oTime = getStartTime();
      // An existing start time is kept; only a null date is replaced by a new DfTime.
      if (oTime.isNullDate())
      {
        setStartTime(new DfTime());
      }
      setRunStatus("scheduled");
    }
    else
    {
      // The null date is what getScheduleEnabled tests for; the interval is reset too, so enabling
      // again needs a new interval.
      setStartTime(new DfTime(NULL_DATE));
      setRunInterval(IDocsetRun.RUN_INTERVAL_UNDEFINED);
      setRunStatus("not_scheduled");
    }
  }


  public String getRunStatus() throws DfException
  {
    return getString("run_status");
  }


  public void setRunStatus(String str) throws DfException
  {
    setString("run_status", str);
  }


  public void setTaxonomyId(int iIndex, IDfId oId) throws DfException
  {
    setRepeatingId("taxonomy_id", iIndex, oId);
  }


  public IDfId getTaxonomyId(int iIndex) throws DfException
  {
    return getRepeatingId("taxonomy_id", iIndex);
  }


  public int getTaxonomyCount() throws DfException
  {
    return getValueCount("taxonomy_id");
  }


  public IDfId getFirstTaxonomyId() throws DfException
  {
    // An empty taxonomy_id list yields null rather than an index error.
    int iCount = getValueCount("taxonomy_id");
    if (iCount <= 0)
    {
      return null;
    }
    return getRepeatingId("taxonomy_id", 0);
  }


  public void setFirstTaxonomyId(IDfId oId) throws DfException
  {
    // This replaces the whole list: all values are removed, and unless oId is null or a null id it
    // becomes the only value.
    if (getValueCount("taxonomy_id") > 0)
    {
      removeAll("taxonomy_id");
    }
    if ((null != oId) && !oId.isNull())
    {
      appendId("taxonomy_id", oId);
    }
  }


  public IDocsetRunProgress getProgress() throws DfException
  {
    // The progress object is a snapshot taken at call time and does not follow later changes to
    // this run.
    IDocsetRunProgress oProgress = new DocsetRunProgress();
    oProgress.setRunId(getObjectId());
    oProgress.setStatus(getRunStatus());
    oProgress.setEstimatedCount(getEstimatedCount());
    oProgress.setProcessedCount(getProcessedCount());

    return oProgress;
  }


  //--------------------------------------------------------------------------
  //
  // Helper methods.
  //
  //--------------------------------------------------------------------------


  private void sendEvent(int iEventType) throws DfException
  {
    CiEventCoordinator oEventCoord = CiEventCoordinator.access();
    // Each event carries this object's id, name and docbase name under fixed parameter keys, with
    // object type "dm_docset_run".
    ICiEvent oEvent = oEventCoord.newEvent(iEventType, "dm_docset_run");

    oEvent.addParameter("r_object_id", getObjectId().toString());
    oEvent.addParameter("object_name", getObjectName());
    oEvent.addParameter("docbase_name", getSession().getDocbaseName());

    oEventCoord.fireEvent(oEvent);
  }


  private void updateDocset() throws DfException
  {
    // Builds a qualification selecting the dm_docset whose last_run_id equals this run's id, e.g.
    // dm_docset where last_run_id='<this id>'.
    String strQuery = "dm_docset" +
                      " " +
                      "where " +
                      "last_run_id" +
                      "='" +
                      getObjectId().getId() +
                      "'";

    IDocset oDocset = (IDocset) getSession().getObjectByQualification(strQuery);
    // When no docset points at this run, nothing is changed.
    if (null == oDocset)
    {
      return ;
    }
    // The docset is saved at once, separately from this object's own destruction.
    oDocset.setLastRunId(new DfId(""));
    oDocset.save();

    return ;
  }
}
