/*
 * Loads the settings of one category class from the session into plain fields and keeps a
 * process-wide cache of these records. Each constructor finds or receives an ICategoryClass and
 * hands it to init, which copies the confidence and propagation settings and the keyword style
 * flags, and marks the record valid only when an object was supplied. The static put methods build
 * a record, drop it if it is invalid, and store it twice in one shared Hashtable, under its name
 * and under its object id string, so get and remove work with either key. The table is created by
 * the first put, get or remove call and discarded by clearClassInfo.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

import java.util.Hashtable;

public class ClassInfo
{
    /**
     * Taken from the constructor argument, or read by init from the object's name when a
     * constructor left it null.
     */
    private String           mstrName;

    private String           mstrEvidencePropType;
    private String           mstrEvidencePropConf;
    private String           mstrCatEvidencConf;
    private String           mstrImpliedKeywordConf;
    private boolean          mfImpliedKeywordStem;
    private boolean          mfImpliedKeywordPhraseOrderExact;
    private String           mstrKeywordConf;
    private boolean          mfKeywordStem;
    private boolean          mfKeywordPhraseOrderExact;

    /**
     * Object id of the class: set by the id constructor, or read from r_object_id in init.
     */
    private IDfId            mId;
    /**
     * True only after init has run on a non-null class object without error; callers must check it
     * before trusting the other fields, which otherwise stay null or false.
     */
    private boolean          mfIsValid;

    // static variables to keep cache
    private static Hashtable mClasses     = null;
    /**
     * Set by initClasses and reset by clearClassInfo; every put, get and remove method checks it
     * first so the table exists before use.
     */
    private static boolean   mfClassesInit = false;

    // constants 
    public static final String kstrNull = "null";

    public ClassInfo(String strName, IDfSession spSession)
    {
        mstrName = strName;
        mId = null;

        try
        {
            // The name is passed through DfUtil.toQuotedString before it goes into the
            // qualification.
            String strQual = "dm_category_class where object_name=" + DfUtil.toQuotedString(mstrName);            
            ICategoryClass catClass = (ICategoryClass) spSession.getObjectByQualification(strQual);
            // If the lookup yields null, init leaves the record invalid without throwing.
            init(catClass);
        }
        catch (DfException e)
        {
            // A lookup or read failure is logged under the processor name with message id
            // Tef.Error.NoClass and the name as its argument, and the record stays invalid instead
            // of the exception propagating.
            mfIsValid = false;
            final String kstrMsgId = "Tef.Error.NoClass";
            LogUtil.error(TefDefs.kstrTefProcessor, kstrMsgId, new String[] {mstrName}, e);
        }
    }
    
    public ClassInfo(IDfId rClassId, IDfSession spSession)
    {
        mstrName = null;
        mId = rClassId;

        try
        {

            // The id string is placed inside single quotes as the r_object_id value.
            String strQual = "dm_category_class where r_object_id='" + mId.getId() + "'"; 
            ICategoryClass catClass = (ICategoryClass) spSession.getObjectByQualification(strQual);
            init(catClass);
        }
        catch (DfException e)
        {
            mfIsValid = false;
            final String kstrMsgId = "Tef.Error.NoClass";
            LogUtil.error(TefDefs.kstrTefProcessor, kstrMsgId, new String[] {mstrName}, e);
        }
    }

    /**
     * Builds the record from a class object that is already loaded, so init reads both the name
     * and the id from that object.
     */
    public ClassInfo(ICategoryClass catClass)
    {
        try
        {
            mstrName = null;
            mId = null;
            init(catClass);
        }
        catch (DfException ex)
        {
            mfIsValid = false;
            final String kstrMsgId = "Tef.Error.NoClass";
            LogUtil.error(TefDefs.kstrTefProcessor, kstrMsgId, new String[] {mstrName}, ex);
        }
    }
    
    private void init(ICategoryClass catClass) throws DfException
    {
        // Cleared first so that a failure part way through the reads leaves the record invalid.
        mfIsValid = false;
        
        if (catClass != null)
        {
            // Values supplied by a constructor take precedence; only a missing name or id is read
            // from the object.
            if (mId == null)
            {
                mId = ((IDfTypedObject)catClass).getId("r_object_id");
            }
            if (mstrName == null)
                mstrName = ((IDfSysObject)catClass).getObjectName();

            mstrEvidencePropType = catClass.getEvidencePropagationType();
            mstrEvidencePropConf = catClass.getEvidencePropagationConf();
            mstrCatEvidencConf = catClass.getCategoryEvidenceConf();
            mstrImpliedKeywordConf = catClass.getImpliedKeywordConf();

            // Stemming is on unless the nostem style is set, and exact phrase order is on unless
            // the random style is set; for example, with nostem set and random unset, stem is
            // false and phrase order exact is true.
            mfImpliedKeywordStem = !catClass
                    .isImpliedKeywordStyleSet("nostem");
            mfImpliedKeywordPhraseOrderExact = !catClass
                    .isImpliedKeywordStyleSet("random");
            mstrKeywordConf = catClass.getKeywordConf();

            mfKeywordStem = !catClass.isKeywordStyleSet("nostem");
            mfKeywordPhraseOrderExact = !catClass.isKeywordStyleSet("random");

            mfIsValid = true;
        }
    }

    public String getName()
    {
        return mstrName;
    }

    public IDfId getId()
    {
        return mId;
    }

    public String getEvidencePropType()
    {
        return mstrEvidencePropType;
    }

    public String getEvidencePropConf()
    {
        return mstrEvidencePropConf;
    }

    public String getCatEvidenceConf()
    {
        return mstrCatEvidencConf;
    }

    public String getImpliedKeywordConf()
    {
        return mstrImpliedKeywordConf;
    }

    public boolean isImpliedKeywordStem()
    {
        return mfImpliedKeywordStem;
    }

    public boolean isImpliedKeywordPhraseOrderExact()
    {
        return mfImpliedKeywordPhraseOrderExact;
    }

    public String getKeywordConf()
    {
        return mstrKeywordConf;
    }

    public boolean isKeywordStem()
    {
        return mfKeywordStem;
    }

    public boolean isKeywordPhraseOrderExact()
    {
        return mfKeywordPhraseOrderExact;
    }
    
    public boolean isValid()
    {
        return mfIsValid;
    }

    public String toString()
    {
        StringBuffer buf = new StringBuffer(1024);
        // Gives name:"Tax" for a class named Tax, and name:"null" when no name is known.
        buf.append("name").append(":\"").append(mstrName == null ? kstrNull : mstrName).append("\"");
        return buf.toString();
    }

    
    /**
     * Returns null and leaves the cache unchanged when the record is invalid; otherwise it
     * replaces any entry already stored under the same name or id.
     */
    public static ClassInfo putClassInfo(ICategoryClass catClass)
    {
        if (!mfClassesInit)
            initClasses();
        ClassInfo classInfo = new ClassInfo(catClass);
        if (!classInfo.isValid())
            return null;
        mClasses.put(classInfo.getName(), classInfo);
        mClasses.put(classInfo.getId().getId(), classInfo);
        return classInfo;
    }
    

    /**
     * The entry is keyed by the name the caller passed, not by a name read from the object.
     */
    public static ClassInfo putClassInfo(String strName, IDfSession spSession)
    {
        if (!mfClassesInit)
            initClasses();
        ClassInfo classInfo = new ClassInfo(strName, spSession);
        if (!classInfo.isValid())
            return null;
        mClasses.put(strName, classInfo);
        mClasses.put(classInfo.getId().getId(), classInfo);
        return classInfo;
    }
    
    public static ClassInfo putClassInfo(IDfId rClassId, IDfSession spSession)
    {
        if (!mfClassesInit)
            initClasses();
        ClassInfo classInfo = new ClassInfo(rClassId, spSession);
        if (!classInfo.isValid())
            return null;
        mClasses.put(classInfo.getName(), classInfo);
        mClasses.put(rClassId.getId(), classInfo);
        return classInfo;
    }
    
    public static ClassInfo getClassInfo(String strName)
    {
        if (!mfClassesInit)
            initClasses();
        return (ClassInfo)mClasses.get(strName);
    }
    
    public static ClassInfo getClassInfo(IDfId rClassId)
    {
        if (!mfClassesInit)
            initClasses();
        // Looks up the id's string form, which is the second key every put stores.
        return (ClassInfo)mClasses.get(rClassId.getId());
    }
    
    public static void removeClassInfo(String strName)
    {
        if (!mfClassesInit)
            initClasses();
        // Both keys are removed together so that neither half of the pair is left behind.
        ClassInfo classInfo = getClassInfo(strName);
        if (classInfo != null)
        {
            mClasses.remove(strName);
            mClasses.remove(classInfo.getId().getId());
        }
    }
    
    public static void removeClassInfo(IDfId rClassId)
    {
        if (!mfClassesInit)
            initClasses();
        // The String overload finds the record because every put stores the id string as a key.
        String strClassId = rClassId.getId();
        ClassInfo classInfo = getClassInfo(strClassId);
        if (classInfo != null)
        {
            mClasses.remove(classInfo.getName());
            mClasses.remove(strClassId);
        }
    }
    
    public static void clearClassInfo()
    {
        // Drops the whole cache; the next put, get or remove creates a new empty table.
        mClasses = null;
        mfClassesInit = false;
    }
    
    private static void initClasses()
    {
        // Starts with a capacity of 101 and grows as needed; each valid class takes two keys.
        mClasses = new Hashtable(101);
        mfClassesInit = true;
    }
}
