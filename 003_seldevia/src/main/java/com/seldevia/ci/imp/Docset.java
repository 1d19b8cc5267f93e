package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiEvent;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.IQualifier;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.fc.client.DfDocument;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.Vector;

/**
 * IDocset properties.
 */
public class Docset
  extends    DfDocument
  implements IDocset
{
  /** The queries are represented as dm_document type. This is the content type */
  public static final String QUERY_CONTENT_TYPE = "crtext";

  /**
   * Version string.
   */
  public static final String VERSION      = "1.0";

  /**
   * Copyright message for this object.
   */
  public static final String COPYRIGHT    = "Copyright (C) Documentum, Inc., 2003";

  /**
   * A comma delimited list of flags indicating which features are supported
   * on this object.
   */
  public static final String FEATURE_LIST = "bulk_load,subclassing";

  /** Cached query */
  private String mstrQuery      = null;

  /** Temporary query file, deleted after save */
  private String mstrTmpFile = null;

  /** Query init */
  private boolean mfQueryInitialized = false;

  /**
   * Returns the supported version of the object.
   */
  public String getVersion()
  {
    return VERSION;
  }

  /**
   * Returns the copyright statement of the object.
   */
  public String getVendorString()
  {
    return COPYRIGHT;
  }

  /**
   * Returns true if the SysObject information listed is compatible
   * to work with the specified version.
   */
  public boolean isCompatible(String version)
  {
    // Only the exact string "1.0" is compatible. A null argument throws a NullPointerException.
    if (version.equals("1.0")) return true;
    return false;
  }

  /**
   * Returns true if the specified feature is supported by the object.
   */
  public boolean supportsFeature(String feature)
  {
    if ("bulk_load,subclassing".indexOf(feature) < 0)
      return false;
    return true;
  }

  /**
   * Returns the id of the last run.
   */
  public IDfId getLastRunId() throws DfException 
  {
    return getId("last_run_id");  
  }

  /**
   * Sets the id of the last run.
   */
  public void setLastRunId(IDfId lastrunid) throws DfException 
  {
    setId("last_run_id", lastrunid);  
  }

  /**
   * Gets the description.
   */
  public String getDescription() throws DfException
  {
    return getString("description");
  }

  /**
   * Sets the description.
   */
  public void setDescription(String descr) throws DfException
  {
    setString("description", descr);
  }

  /**
   * Gets the qualifiers.
   */
  public IQualifierSet getQualifiers() throws DfException
  {
    // Each repeating value is parsed into a Qualifier. With no values, an empty set is returned.
    int count = getValueCount("qualifiers");
    String str = null;
    Qualifier qual = null;
    IQualifierSet qset = new QualifierSet();
    for (int i=0; i<count; i++) 
    {
      str = getRepeatingString("qualifiers", i); 
      qual = new Qualifier(str);
      qset.addQualifier(qual);
    }
    return qset;
  }

  /**
   * Sets the qualifiers.
   */
  public void setQualifiers(IQualifierSet t) throws DfException
  {
    Vector vq = t.getQualifiers();
    int size = vq.size();
    // Existing values are removed first. Otherwise, writing fewer qualifiers would leave stale
    // entries at the higher indexes.
    removeAll("qualifiers");
    for (int i=0; i<size; i++)
    {
      setRepeatingString("qualifiers", i, ((IQualifier)vq.elementAt(i)).getAsString());
    }
  }

  /**
   * Gets the queue bound flag.
   */
  public boolean getQueueBound() throws DfException
  {
    return getBoolean("queue_bound");
  }

  /**
   * Sets the queue bound flag.
   */
  public void setQueueBound(boolean b) throws DfException
  {
    setBoolean("queue_bound", b);
  }

  /**
   * Gets the query type.
   */
  public String getQueryType() throws DfException
  {
    return getString("query_type");
  }

  /**
   * Gets the query.
   */
  public String getQuery() throws DfException
  {
    // Returns "" when no query has been set or the type is "none". Otherwise the content is read
    // once and cached in mstrQuery.
    if (mfQueryInitialized && !getQueryType().equals("none"))
    {
      if (mstrQuery == null || mstrQuery.length() == 0)
      {
        ByteArrayInputStream mem = getContent(); 
        int size = mem.available();
        // With empty content, the cached value is returned unchanged, and it may be null.
        if (size > 0)
        {
          byte[] b = new byte[size];
          mem.read(b, 0, size);
          if (getQueryType().equals("dql"))
          {
            // Decoded with the platform default charset, the same one getBytes uses in setQuery.
            mstrQuery = normalizeQuery(new String(b));
          }
          else
          {
            mstrQuery = new String(b);        
          }
          mfQueryInitialized = true;
        }
      }

      return mstrQuery;
    }
    else
    {
      return "";
    }
  }

  /**
   * Strips everything before the first 'from' so that only the part of the
   * query beginning with the 'from' clause is kept.
   *
   * @param fullQuery the query as given
   * @return normalized query
   */
  private String normalizeQuery(String fullQuery)
  {
    // The match is case-insensitive, but the original casing is kept. For example, "select * From
    // t" becomes "From t". A query with no "from", or starting with it, is returned unchanged.
    String s = fullQuery;
    String lowerCaseQuery = fullQuery.toLowerCase();
    int i = lowerCaseQuery.indexOf("from");
    if ((i >= 0) && (i > 0))
    {
      s = fullQuery.substring(i);
    }

    return s;
  }

  /**
   * Sets the query.
   */
  public void setQuery(String query, String type) throws DfException
  {
    setString("query_type", type);
    mstrQuery = "dql".equals(type) ? normalizeQuery(query) : query;
    mfQueryInitialized = true;
    setContentType(QUERY_CONTENT_TYPE);

    byte[] queryBytes = mstrQuery.getBytes();
    ByteArrayOutputStream memStream = new ByteArrayOutputStream();
    memStream.write(queryBytes, 0, queryBytes.length);
    setContent(memStream);
    setFullText(false);

  }

  /**
   * Sets the query from a file path. For dql type 'from' clause is expected.
   */
  public void setQueryFromFile(String queryfile, String type) throws DfException
  {
    // The content comes from the file, so the cached text is cleared and getQuery reads it back
    // from the content. The path is kept so save can delete the file.
    setString("query_type", type);
    setContentType(QUERY_CONTENT_TYPE);
    setFile(queryfile);

    mstrQuery = null;
    mstrTmpFile = queryfile;
    mfQueryInitialized = true;
    setFullText(false);
  }

  /**
   * Writes out any changes of this round trip to the repository.
   */
  public void save() throws DfException
  {
    if (isNew())
    {
      String strDocsetsAdminPath = null;
      IDfSession s = getSession();
      try
      {
        // get the path for the docsets folder
        ICiConfig cfg = DocbaseUtil.findConfig(s);
        if (cfg == null) 
        {
          throw new CiException(CiException.CI_E_CONFIG_LOAD,
                          CiRes.getString("CI.Error.ConfigLoadError")); 
        }
        strDocsetsAdminPath = cfg.getDocsetsAdminPath(); 
      }
      catch (DfException e)
      {
        throw new CiException(e);
      }

      // Uses super.link because this class overrides link as a no-op. A docset is linked only
      // once, when new, into the docsets folder from the configuration.
      super.link(strDocsetsAdminPath);

      // A new docset without a query gets an empty query of type "none", so it has content on its
      // first save.
      if (! mfQueryInitialized)
      {
        setQuery("", "none");
      }
    }

    // Validation runs before writing, so a duplicate name aborts the save. fWasNew is captured
    // before super.save so the event reflects the state before the write.
    validate();
    boolean fWasNew = isNew();
    super.save();
    // Sends event 1 if the object was new before this save, and 2 otherwise.
    sendEvent(fWasNew ? 1 : 2);

    // delete the tmp file if any
    if (mstrTmpFile != null)
    {
      // Reached only after a successful save. If the save throws, the temporary query file and its
      // path are kept.
      File f = new File(mstrTmpFile);
      if (f.exists())
      {
        f.delete();
      }

      mstrTmpFile = null;
    }

  }

  /**
   * Deletes this object from the repository if it exists.  If it ends
   * up being called, the wrapper's state is invalid and the object 
   * should be discarded.
   */
  public void destroy()
    throws DfException
  {
    // Runs are destroyed and the event is sent while the object still exists, so its id and name
    // can still be read for the event parameters.
    destroyRuns();
    sendEvent(3);
    super.destroy();
  }

  /**
   * Initializes the attributes of a new object.
   */
  protected void init()
    throws DfException
  {
    super.init();

    // Existing objects are marked initialized so getQuery loads their stored content. New objects
    // start with type "none".
    if (isNew())
    {
      // initially no query
      setString("query_type", "none");
    }
    else
    {
      mfQueryInitialized = true;
    }
  }

  /**
   * Creates a new qualifier set.
   */
  public IQualifierSet newQualifierSet() throws DfException
  {
    return new QualifierSet();
  }

  /**
   * DO NOT USE. This object inherits from dm_document. You can't
   * link it to anywhere other than the docsets folder.
   */
  public void link(String folderPath) throws DfException
  {
  }

  /**
   * DO NOT USE. This object inherits from dm_document. You can't
   * unlink this object.
   */
  public void unlink(String folderPath) throws DfException
  {
  }

  /**
   * Validates the object before save.
   *
   * @exception DfException on a duplicate object name
   */
  public void validate()
    throws DfException
  {
    if (! checkIsValidName())
    {
      throw new CiException(CiException.CI_E_DUPLICATE_OBJECT_NAME,
               CiRes.getString("CI.Error.DuplicateObjectName", getObjectName()));
    }
  }

  /**
   * Checks to see that no other docset has the same object name.
   *
   * @throws DfException on errors
   *
   */
  private boolean checkIsValidName()
    throws DfException
  {
    boolean fIsValid = true;
    String strName = getObjectName();
    // Looks up a docset with the same name. A match carrying this object's own id, as when an
    // existing docset is re-saved, is not a conflict.
    String query = "dm_docset" + " where object_name = " + DfUtil.toQuotedString(strName);

    IDfSession s = getSession();
    IDfSysObject so = (IDfSysObject) s.getObjectByQualification(query);
    if (so != null)
    {
      // if we've found an object, make sure that it's not this object!
      if (!so.getObjectId().equals(getObjectId()))
      {
        fIsValid = false;
      }
    }

    return fIsValid;
  }

  /**
   * Destroy the runs of the given docset, if lastrunid attribute is set. The lastrunid attribute
   * of the docset always has to point to the most recent run of that docset.
   *
   */
  private void destroyRuns()
    throws DfException
  {          
    IDfId lastRunId = getLastRunId();
    // Only the run referenced by last_run_id is destroyed. If no such run exists, nothing happens.
    String query = "dm_docset_run" + " where r_object_id='" + lastRunId.getId() + "'";
    IDfSession s = getSession();
    IDocsetRun run = (IDocsetRun) s.getObjectByQualification(query);
    if (run == null)
    {
      // no runs found
      return;
    }
    run.destroy();
  }

  /**
   * Send a CI event to the queue (see ICiEvent).
   * 
   */
  protected void sendEvent(int eventType) throws DfException
  {
    CiEventCoordinator coord = CiEventCoordinator.access(); 
    ICiEvent event = coord.newEvent(eventType, "dm_docset");
    event.addParameter("r_object_id", getObjectId().toString());
    event.addParameter("object_name", getObjectName());
    event.addParameter("docbase_name", getSession().getDocbaseName());
    coord.fireEvent(event);
  }

}
