/*
 * Docbase document type for a docset: a named query stored as the object's content alongside a
 * query_type attribute, plus repeating qualifier strings and the id of its last run. mstrQuery
 * caches the query text, and mfQueryInitialized records whether there is query content to read. On
 * first save the object is linked into the docsets admin folder taken from the CI configuration,
 * and gets an empty none query if none was set. Every save checks that the name is unique and then
 * fires event type 1 for a new object or 2 otherwise; destroy removes the last run and fires type
 * 3.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiEvent;
import com.seldevia.ci.IDocset;
import com.seldevia.ci.IDocsetRun;
import com.seldevia.ci.IQualifier;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.ci.QualifierException;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.cis.shared.log.Logger;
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

public class Docset
    extends DfDocument
    implements IDocset
{
    //////////////////////////
    // PUBLIC METHODS
    //////////////////////////
    public 
	String getVersion() { return VERSION; }

    /** @exclude */
    public String getVendorString() { return COPYRIGHT; }

    /** @exclude */
    public boolean isCompatible( String version ) {
	    // Exact, case-sensitive match against VERSION, so only the string 1.0 is compatible.
	    return version.equals( VERSION );
        }

    /** @exclude */
    public boolean supportsFeature( String feature ) {
	    // A substring search over the comma-separated FEATURE_LIST; for example, subclassing is
	    // found at a non-negative index, so it returns true.
	    return FEATURE_LIST.indexOf( feature ) >= 0;
        }

    public
    IDfId
    getLastRunId()
    throws DfException
    {
        return getId("last_run_id");
    }

    public
    void
    setLastRunId(
        IDfId oRunId
    )
    throws DfException
    {
        setId("last_run_id", oRunId);
        return;
    }

    public
    String
    getDescription()
    throws DfException
    {
        return getString("description");
    }

    public
    void
    setDescription(
        String str
    )
    throws DfException
    {
        setString("description", str);
        return;
    }



    public
    IQualifierSet
    getQualifiers()
    throws DfException
    {
        String strQualifier = null;
        IQualifier oQualifier = null;
        IQualifierSet oQualifierSet = null;
        
        // Each repeating value is parsed into a Qualifier; zero values give an empty set.
        int iCount = getValueCount("qualifiers");
        oQualifierSet = new QualifierSet();
        for (int i = 0; i < iCount; i++)
        {
            strQualifier = getRepeatingString("qualifiers", i);
            oQualifier = new Qualifier(strQualifier);
            oQualifierSet.addQualifier(oQualifier);
        }

        return oQualifierSet;
    }

    public
    void
    setQualifiers(
        IQualifierSet oQualifiers
    )
    throws DfException
    {
        IQualifier oQualifier = null;
        Vector oQualifierVector;
        
        try {
            oQualifierVector = oQualifiers.getQualifiers();
        }
        catch(QualifierException e)
        {
            // QualifierException is rewrapped so callers see only DfException, with the original
            // kept as the cause.
            throw new DfException(e.getMessage(), e);
        }
        int iCount = oQualifierVector.size();
        // Clearing first makes the stored values mirror the set exactly, written at indices 0 to
        // count-1.
        removeAll("qualifiers");
        for (int i = 0; i < iCount; i++)
        {
            oQualifier = (IQualifier)(oQualifierVector.elementAt(i));
            setRepeatingString("qualifiers", i, oQualifier.getAsString());
        }
        
        return;
    }

    
    /**
     * Returns true if the object is bound to an active processing queue
     */
    public
    boolean
    getQueueBound()
    throws DfException
    {
        return getBoolean("queue_bound");
    }


    /**
     * Set the bound state of the docset
     */
    public
    void
    setQueueBound(
        boolean fBound
    )
    throws DfException
    {
        setBoolean("queue_bound", fBound);
        return;
    }


    /**
     * Returns the type of query used by the docset
     */
    public
    String
    getQueryType()
    throws DfException
    {
        return getString("query_type");
    }


    public
    String
    getQuery()    
    throws DfException
    {
        String strQuery = "";
        // An uninitialised new docset or a none query type yields an empty string without touching
        // the content.
        if (!mfQueryInitialized || getQueryType().equals("none"))
        {
            return strQuery;
        }
        
        // Content is read only when nothing is cached; setQueryFromFile clears the cache, so the
        // next call reads the content again.
        if ((mstrQuery == null) || (mstrQuery.length() == 0))
        {
            ByteArrayInputStream oStream = getContent();
            // available() on a ByteArrayInputStream is its full remaining size, so one read fills
            // the buffer. dql text is trimmed by normalizeQuery and other types are kept verbatim;
            // both are decoded with the platform default charset.
            int i = oStream.available();
            if (i > 0)
            {
                byte[] oBytes = new byte[i];
                oStream.read(oBytes, 0, i);
                if (getQueryType().equals("dql"))
                {
                    mstrQuery = normalizeQuery(new String(oBytes));
                }
                else
                {    
                    mstrQuery = new String(oBytes);
                }
                mfQueryInitialized = true;
            }
        }
        strQuery = mstrQuery;
        
        return strQuery;
    }


    private
    String
    normalizeQuery(
        String strQuery
    )
    {
        // Drops everything before the first case-insensitive from, so select r_object_id from
        // dm_document becomes from dm_document; text without from, or starting with it, is
        // returned unchanged.
        int iStart = strQuery.toLowerCase().indexOf("from");
        if ((iStart >= 0) && (iStart > 0))
        {    
            strQuery = strQuery.substring(iStart);
        }
        return strQuery;
    }


    public
    void
    setQuery(
        String strQuery,
        String strQueryType
    )
    throws DfException
    {
        setString("query_type", strQueryType);

        // The normalized text is cached and also written as content, so getQuery returns it
        // without re-reading. Encoding uses the platform default charset, the same one getQuery
        // decodes with.
        mstrQuery = "dql".equals(strQueryType) ? normalizeQuery(strQuery) : strQuery;

        mfQueryInitialized = true;
        
        setContentType(QUERY_CONTENT_TYPE);
        byte[] bytes = mstrQuery.getBytes();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(bytes, 0, bytes.length);
        setContent(out);
        
        // Turns the full-text flag off for this query content.
        setFullText(false);

        return;
    }

    
    public
    void
    setQueryFromFile(
        String strQueryFileName,
        String strQueryType
    )
    throws DfException
    {
        setString("query_type", strQueryType);

        setContentType(QUERY_CONTENT_TYPE);
        setFile(strQueryFileName);
        mstrQuery = null;
        // The path is remembered so save can delete the file once the object has been saved.
        mstrTmpFile = strQueryFileName;
        mfQueryInitialized = true;
        
        setFullText(false);

        return;
    }

    public void save() throws DfException {
        // isNew is captured before super.save, because the event type depends on the state before
        // saving.
        boolean 	isNew = isNew();
	if( isNew ) {
            IDfSession oSession = getSession();
            ICiConfig oConfig = null;

            String strLinkDir;
            try
            {
                // The docsets admin folder comes from the docbase's CI configuration; a missing
                // configuration aborts the save before anything is written.
                oConfig = DocbaseUtil.findConfig(oSession);
                if (oConfig == null)
                {
                    throw new CiException(CiException.CI_E_CONFIG_LOAD, CiRes.getString("CI.Error.ConfigLoadError"));
                }
                strLinkDir = oConfig.getDocsetsAdminPath();
            }
            catch(DfException e)
            {
                throw new CiException(e);
            }

	    // super.link is used because this class overrides link as a no-op.
	    super.link( strLinkDir );
            if (!mfQueryInitialized)
            {
                // A new docset without a query still gets query_type none and empty content.
                setQuery("", "none");
            }
	}

	// perform custom validation
	validate();

	// Runs only after validate has passed; a duplicate name has already thrown
	// CI_E_DUPLICATE_OBJECT_NAME, so nothing is persisted in that case.
	super.save();

	sendEvent( isNew ? 1 : 2 );
        // The temporary query file is deleted only after a successful save. A failed delete is
        // logged and the path is still cleared, so it is not attempted again.
        if (mstrTmpFile != null)
        {
            File oFile = new File(mstrTmpFile);
            if (oFile.exists())
            {
                boolean fIsDeleted = oFile.delete();
                if (!fIsDeleted)
                {
                    Logger.logError(this, "Cannot delete file " + oFile.getAbsolutePath());
                }
            }
            mstrTmpFile = null;
        }
    }

    public void destroy() throws DfException {
        // The last run is destroyed and the event sent before super.destroy, while the id, name
        // and session can still be read.
        destroyRuns();
	
	sendEvent( 3 );

        super.destroy();

	return;
    }

    protected void init() throws DfException {
        super.init();
        // Existing docsets already have content, so getQuery may read it; new ones start with
        // query_type none until a query is set.
        if (!isNew())
        {
            mfQueryInitialized = true;
        }
        else
        {
            setString("query_type", "none");
        }
        
        return;
    }

    /**
     * Returns a new qualifier set
     */
    public
    IQualifierSet
    newQualifierSet()
    throws DfException
    {
        return new QualifierSet();
    }
    
    ///////////////////////////////////////////////////////////////
    // UNSUPPORTED METHODS (not applicable for a docset object)
    ///////////////////////////////////////////////////////////////
    /** @exclude */
    public void link( String strTaxonomyId ) throws DfException {}

    /** @exclude */
    public void unlink( String strTaxonomyId ) throws DfException {}
    

    ///////////////////////////////////////////////////////////////
    // VALIDATION AND HELPER METHODS
    ///////////////////////////////////////////////////////////////
    public void validate() throws DfException
    {
        if (!checkIsValidName())
	{
            // Reports a name clash by throwing rather than returning false, with the offending
            // name in the message.
            throw new CiException( CiException.CI_E_DUPLICATE_OBJECT_NAME, CiRes.getString("CI.Error.DuplicateObjectName", getObjectName()));
	}

        return;
    }

    private boolean checkIsValidName() throws DfException
{
    boolean 	isValidName = true;
    String 	objectName = getObjectName();

    // The name is embedded as a quoted literal through DfUtil.toQuotedString.
    String qual = "dm_docset where object_name = " + DfUtil.toQuotedString( objectName );
	IDfSysObject obj = ( IDfSysObject )getSession().getObjectByQualification(qual);

    if( obj != null ) {
	IDfId foundId = obj.getObjectId();
	IDfId thisId = getObjectId();
    // Finding this same object is allowed, so re-saving an existing docset under its own name
    // passes; another docset with the name makes the name invalid.
    if (!foundId.equals(thisId)) {
	    isValidName = false;
	}
    }

    return isValidName;
}
    private void destroyRuns() throws DfException
{
	// Looks up the run recorded in last_run_id; if no run matches, nothing is destroyed.
	String qual = "dm_docset_run where r_object_id='" + getLastRunId().getId() + "'";
	IDocsetRun obj = (IDocsetRun)getSession().getObjectByQualification( qual );
	if ( obj == null) return;

	obj.destroy();
}
    
    protected void sendEvent(
        int type
    ) throws DfException {
        // Each event carries the object id, the name and the docbase name, and is fired through
        // the coordinator returned by access().
        CiEventCoordinator oEventCoord = CiEventCoordinator.access();
	ICiEvent oEvent = oEventCoord.newEvent(type, "dm_docset");
	    
	oEvent.addParameter ("r_object_id", getObjectId().toString());
	oEvent.addParameter ("object_name", getObjectName());
	oEvent.addParameter ("docbase_name", getSession().getDocbaseName());
		
	oEventCoord.fireEvent(oEvent);
    }

    
    /////////////////////////
    // CONSTANTS AND PRIVATE DATA
    ////////////////////////
    public static final String QUERY_CONTENT_TYPE = "crtext";

    public static final String VERSION = "1.0";
    public static final String COPYRIGHT ="Copyright (c) 1998-2009 Sample Vendor Ltd. All Rights Reserved.";
    public static final String FEATURE_LIST ="bulk_load,subclassing";

    private String mstrQuery = null;
    private String mstrTmpFile = null;
    private boolean mfQueryInitialized = false;

}
