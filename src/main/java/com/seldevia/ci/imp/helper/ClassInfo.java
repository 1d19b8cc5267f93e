/*
 * Wraps one category class object from the repository, fetched by name or by id with a
 * qualification query, and copies its evidence, keyword and implied-keyword settings into fields.
 * A process-wide Hashtable caches instances under both the class name and the id string, so either
 * key finds the same object. The table is created lazily on the first static call and dropped by
 * clearClassInfo. Only valid instances are cached, meaning the class object was found and read
 * without error; otherwise the put methods return null, and callers try getClassInfo first, then
 * putClassInfo.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.ICategoryClass;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

import java.util.Hashtable;

public class ClassInfo {

  /**
   * Creates a class name.
   *
   * @param strName Name of the class
   */
  public ClassInfo(String strName, IDfSession oSession) {
    // The given name is kept only until init succeeds, which replaces it with the object's own
    // name. If no class matches, the query yields null and init leaves the instance invalid
    // without logging anything.
    mstrName = strName;
    mId = null;
    try {
      ICategoryClass oClass = (ICategoryClass) oSession
          .getObjectByQualification("dm_category_class"
              + " where " + "object_name"
              + "=" + DfUtil.toQuotedString(mstrName));
      init(oClass);
    } catch (DfException dfe) {
      // A repository error also leaves the instance invalid, and the error is logged with the
      // class name.
      mfIsValid = false;
      LogUtil.error(ClassInfo.this, "Tef.Error.NoClass",
          new String[] {mstrName}, dfe);
    }
  }

  /**
   * Creates a class id
   *
   * @param oId id of class
   */
  public ClassInfo(IDfId oId, IDfSession oSession) {
    mstrName = null;
    // The id builds the query; init replaces it with the object's r_object_id when the class is
    // found.
    mId = oId;
    try {
      ICategoryClass oClass = (ICategoryClass) oSession
          .getObjectByQualification("dm_category_class"
              + " where " + "r_object_id"
              + "='" + mId.getId() + "'");
      init(oClass);
    } catch (DfException dfe) {
      mfIsValid = false;
      LogUtil.error(ClassInfo.this, "Tef.Error.NoClass",
          new String[] {mstrName}, dfe);
    }
  }

  /**
   * Creates a complete class object.
   *
   * @param oDfClass class object
   */
  public ClassInfo(ICategoryClass oDfClass) {
    // initialize some stuff
    try {
      // Both fields start null so that a null class object gives an invalid instance with no name
      // or id.
      mstrName = null;
      mId = null;
      init(oDfClass);
    } catch (DfException dfe) {
      mfIsValid = false;
      LogUtil.error(ClassInfo.this, "Tef.Error.NoClass",
          new String[] {mstrName}, dfe);
    }
  }

  /**
   * Copies each setting from the class object and sets mfIsValid only at the end. An exception
   * thrown midway leaves the instance invalid while some fields may already hold values, and a
   * null object just leaves it invalid.
   */
  private void init(ICategoryClass oDfClass) throws DfException {
    mfIsValid = false;
    if (oDfClass != null) {
      mId = oDfClass.getId("r_object_id");
      mstrName = oDfClass.getObjectName();
      mstrEvidencePropType = oDfClass.getEvidencePropagationType();
      mstrEvidencePropConf = oDfClass.getEvidencePropagationConf();
      mstrCatEvidencConf = oDfClass.getCategoryEvidenceConf();
      mstrImpliedKeywordConf = oDfClass.getImpliedKeywordConf();
      // these are reversed-sense because true is unset
      mfImpliedKeywordStem = !oDfClass
          .isImpliedKeywordStyleSet("nostem");
      // For example, when the "random" style is set on the class, phrase order exact becomes
      // false.
      mfImpliedKeywordPhraseOrderExact = !oDfClass
          .isImpliedKeywordStyleSet("random");
      mstrKeywordConf = oDfClass.getKeywordConf();
      // these are reversed-sense because true is unset
      mfKeywordStem = !oDfClass
          .isKeywordStyleSet("nostem");
      mfKeywordPhraseOrderExact = !oDfClass
          .isKeywordStyleSet("random");
      mfIsValid = true;
    }
  }

  /**
   * Returns the name of the class.
   *
   * @return
   */
  public String getName() {
    return (mstrName);
  }

  /**
   * Returns the id of the class
   *
   * @return
   */
  public IDfId getId() {
    return (mId);
  }

  /**
   * Returns the evidence propagation type.
   *
   * @return
   */
  public String getEvidencePropType() {
    return (mstrEvidencePropType);
  }

  /**
   * Returns the evidence propagation formula.
   *
   * @return
   */
  public String getEvidencePropConf() {
    return (mstrEvidencePropConf);
  }

  /**
   * Returns the evidence formula.
   *
   * @return
   */
  public String getCatEvidenceConf() {
    return (mstrCatEvidencConf);
  }

  /**
   * Returns the implied keyword formula.
   *
   * @return
   */
  public String getImpliedKeywordConf() {
    return (mstrImpliedKeywordConf);
  }

  /**
   * Returns whether implied keywords are stemmed.
   *
   * @return
   */
  public boolean isImpliedKeywordStem() {
    return (mfImpliedKeywordStem);
  }

  /**
   * Returns whether implied keywords compare multi-word phrases exactly.
   *
   * @return
   */
  public boolean isImpliedKeywordPhraseOrderExact() {
    return (mfImpliedKeywordPhraseOrderExact);
  }

  /**
   * Returns the keyword formula.
   *
   * @return
   */
  public String getKeywordConf() {
    return (mstrKeywordConf);
  }

  /**
   * Returns whether keywords are stemmed.
   *
   * @return
   */
  public boolean isKeywordStem() {
    return (mfKeywordStem);
  }

  /**
   * Returns whether keywords compare multi-word phrases exactly.
   *
   * @return
   */
  public boolean isKeywordPhraseOrderExact() {
    return (mfKeywordPhraseOrderExact);
  }

  /**
   * Returns status of creating the class object
   *
   * @return
   */
  public boolean isValid() {
    return (mfIsValid);
  }

  @Override
  public String toString() {
    StringBuffer oStr = new StringBuffer(1024);
    oStr.append("name");
    oStr.append(":\"");
    oStr.append((mstrName == null) ? ClassInfo.kstrNull : mstrName);
    oStr.append("\"");
    return (oStr.toString());
  }

  /* static members for caching class object information */

  public static ClassInfo putClassInfo(ICategoryClass oClass) {
    ClassInfo oClassInfo;

    // The cache table is created on first use by any static method, here and in each accessor
    // below.
    if (mfClassesInit == false) {
      ClassInfo.initClasses();
    }

    oClassInfo = new ClassInfo(oClass);
    if (oClassInfo.isValid()) {
      // The entry is stored twice, under the name and under the id string, and an existing entry
      // with either key is replaced.
      mClasses.put(oClassInfo.getName(), oClassInfo);
      mClasses.put(oClassInfo.getId().getId(), oClassInfo);
      return (oClassInfo);
    }
    return (null);
  }

  public static ClassInfo putClassInfo(String strName, IDfSession oSession) {
    ClassInfo oClassInfo;

    if (mfClassesInit == false) {
      ClassInfo.initClasses();
    }

    oClassInfo = new ClassInfo(strName, oSession);
    if (oClassInfo.isValid()) {
      // Keyed under the name as the caller passed it rather than getName(), so a later
      // getClassInfo with the same string finds it.
      mClasses.put(strName, oClassInfo);
      mClasses.put(oClassInfo.getId().getId(), oClassInfo);
      return (oClassInfo);
    }
    return (null);
  }

  public static ClassInfo putClassInfo(IDfId oId, IDfSession oSession) {
    ClassInfo oClassInfo;

    if (mfClassesInit == false) {
      ClassInfo.initClasses();
    }

    oClassInfo = new ClassInfo(oId, oSession);
    if (oClassInfo.isValid()) {
      mClasses.put(oClassInfo.getName(), oClassInfo);
      mClasses.put(oId.getId(), oClassInfo);
      return (oClassInfo);
    }
    return (null);
  }

  /**
   * Returns null when nothing is cached under the string and never queries the repository. Id
   * strings work here too, since each put stores the id as a second key.
   */
  public static ClassInfo getClassInfo(String strName) {
    if (mfClassesInit == false) {
      ClassInfo.initClasses();
    }

    return ((ClassInfo) mClasses.get(strName));
  }

  public static ClassInfo getClassInfo(IDfId oId) {
    if (mfClassesInit == false) {
      ClassInfo.initClasses();
    }

    // Looks up by the id string, the second key that each put stores.
    return ((ClassInfo) mClasses.get(oId.getId()));
  }

  public static void removeClassInfo(String strName) {
    if (mfClassesInit == false) {
      ClassInfo.initClasses();
    }

    ClassInfo oClassInfo = ClassInfo.getClassInfo(strName);
    if (oClassInfo != null) {
      // Both keys are removed so that the name and id entries stay paired.
      mClasses.remove(strName);
      mClasses.remove(oClassInfo.getId().getId());
    }
  }

  public static void removeClassInfo(IDfId oId) {
    if (mfClassesInit == false) {
      ClassInfo.initClasses();
    }

    String strId = oId.getId();
    // The id string goes through the String overload, which finds the entry because ids are keys
    // too.
    ClassInfo oClassInfo = ClassInfo.getClassInfo(strId);
    if (oClassInfo != null) {
      mClasses.remove(oClassInfo.getName());
      mClasses.remove(strId);
    }
  }

  public static void clearClassInfo() {
    // With the flag false, the next static call builds a fresh empty table, so every cached class
    // is dropped at once.
    mClasses = null;
    mfClassesInit = false;
  }

  private static void initClasses() {
    ClassInfo.mClasses = new Hashtable(101);
    ClassInfo.mfClassesInit = true;
  }

  private String mstrName;

  private String mstrEvidencePropType;

  private String mstrEvidencePropConf;

  private String mstrCatEvidencConf;

  private String mstrImpliedKeywordConf;

  private boolean mfImpliedKeywordStem;

  private boolean mfImpliedKeywordPhraseOrderExact;

  private String mstrKeywordConf;

  private boolean mfKeywordStem;

  private boolean mfKeywordPhraseOrderExact;

  private IDfId mId;

  private boolean mfIsValid;

  /**
   * Keys are class names and id strings; values are ClassInfo instances.
   */
  private static Hashtable mClasses = null;

  private static boolean mfClassesInit = false;

  public final static String kstrNull = "null";
}
