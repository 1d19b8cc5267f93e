package com.seldevia.ci.imp.helper;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

import org.w3c.dom.Element;

/**
 * Holds a category's name, class name, ids and type, plus the status of the last lookup. The ki
 * constants below are the status codes that the generate and get methods return.
 */
public class CategoryInfo {

  /**
   * Creates a category name and class name pair.
   *
   * @param oCategoryRefElement
   * @param strParentClassName
   */
  public CategoryInfo(Element oCategoryRefElement, String strParentClassName) {
    // The name and class name come from the element's "name" and "className" attributes.
    this(oCategoryRefElement.getAttribute(CategoryInfo.kstrName),
        oCategoryRefElement.getAttribute(CategoryInfo.kstrClassName));
    // The parent's class name is used only when this element's own class name fails
    // TefDefs.isXmlStringValid and the parent's passes. Otherwise the element's value is kept.
    if (!TefDefs.isXmlStringValid(mstrClassName)
        && TefDefs.isXmlStringValid(strParentClassName)) {
      mstrClassName = strParentClassName;
    }
  }

  /**
   * Creates a category name and class name pair.
   *
   * @param strName Name of the category.
   * @param strClassName Name of the class.
   */
  public CategoryInfo(String strName, String strClassName) {
    mstrName = strName;
    mstrClassName = strClassName;
    mstrCategoryId = null;
    mstrClassId = null;
    // The status stays kiUnknown until generateId, generateName or getCategory runs a lookup.
    miStatus = CategoryInfo.kiUnknown;
    mstrType = null;
  }

  /**
   * Creates a complete category information.
   *
   * @param strName Name of the category.
   * @param strClassName Name of the class.
   * @param strCategoryId Category Id
   * @param strClassId Class Id
   * @param strType Type of category
   */
  public CategoryInfo(String strName, String strClassName,
      String strCategoryId, String strClassId, String strType) {
    mstrName = strName;
    mstrClassName = strClassName;
    mstrCategoryId = strCategoryId;
    mstrClassId = strClassId;
    // A fully specified category counts as found without any repository query.
    miStatus = CategoryInfo.kiCategoryFound;
    mstrType = strType;
  }

  /**
   * Creates a category information from the category id.
   *
   * @param strCategoryId Id of the category
   */
  public CategoryInfo(String strCategoryId) {
    mstrName = null;
    mstrClassName = null;
    mstrCategoryId = strCategoryId;
    mstrClassId = null;
    miStatus = CategoryInfo.kiUnknown;
    mstrType = null;
  }

  /**
   * Returns the name of the category
   *
   * @return
   */
  public String getName() {
    return (mstrName);
  }

  /**
   * Set the name of the category
   *
   * @param strName Name of the category
   */
  public void setName(String strName) {
    mstrName = strName;
  }

  /**
   * Returns the name of the class
   *
   * @return
   */
  public String getClassName() {
    return (mstrClassName);
  }

  /**
   * Set the name of the class
   *
   * @param strClassName Name of the class
   */
  public void setClassName(String strClassName) {
    mstrClassName = strClassName;
  }

  /**
   * Returns the category id
   *
   * @return
   */
  public String getCategoryId() {
    return (mstrCategoryId);
  }

  /**
   * Set the category id
   *
   * @param strCategoryId
   */
  public void setCategoryId(String strCategoryId) {
    mstrCategoryId = strCategoryId;
  }

  /**
   * Returns the class id
   *
   * @return
   */
  public String getClassId() {
    return (mstrClassId);
  }

  /**
   * Set the class id
   *
   * @param strClassId
   */
  public void setClassId(String strClassId) {
    mstrClassId = strClassId;
  }

  /**
   * Returns the generation status.
   *
   * @return
   */
  public int getStatus() {
    return (miStatus);
  }

  /**
   * Set the generation status.
   *
   * @param iStatus Status to set.
   */
  public void setStatus(int iStatus) {
    miStatus = iStatus;
  }

  /**
   * Returns type of category
   *
   * @return
   */
  public String getType() {
    return (mstrType);
  }

  /**
   * Set type of category
   *
   * @param strType Type to set.
   */
  public void setType(String strType) {
    mstrType = strType;
  }

  /**
   * Uses the names of the category and its class to build the category id, if
   * valid. If it cannot be determined, the category id is set to null.
   *
   * @param oSession
   * @return
   */
  public int generateId(IDfSession oSession) {
    ClassInfo oClassInfo;

    // The ClassInfo cache is checked first. The repository is queried only on a miss, and
    // putClassInfo adds any class it finds to the cache.
    if ((oClassInfo = ClassInfo.getClassInfo(mstrClassName)) == null) {
      if ((oClassInfo = ClassInfo.putClassInfo(mstrClassName, oSession)) == null) {
        // class does not exist.
        miStatus = CategoryInfo.kiNoClassForCategory;
      }
    }

    // When no class was found, the status is already kiNoClassForCategory and no category query
    // runs.
    if (oClassInfo != null) {
      String strClassId;

      strClassId = oClassInfo.getId().getId();
      // The name is quoted through DfUtil.toQuotedString, while the class id is placed between
      // plain single quotes.
      String strQuery = "select r_object_id,r_object_type from dm_category"
          + " where object_name="
          + DfUtil.toQuotedString(mstrName)
          + " and class_id"
          + "='" + strClassId + "'";
      IDfQuery oQuery = new DfQuery();
      oQuery.setDQL(strQuery);
      // The collection is closed in finally even if next() or a getter throws. The outer catch
      // then turns the DfException into kiException.
      try {
        IDfCollection oCollection = null;
        try {
          oCollection = oQuery.execute(oSession, DfQuery.DF_EXEC_QUERY);
          // use the first match in case the names aren't unique.
          if (oCollection.next()) {
            mstrCategoryId = oCollection.getId("r_object_id").getId();
            mstrType = oCollection.getString("r_object_type");
            miStatus = CategoryInfo.kiCategoryFound;
          } else {
            miStatus = CategoryInfo.kiCategoryDoesntExist;
          }
        } finally {
          if (oCollection != null) {
            oCollection.close();
          }
        }
      } catch (DfException dfe) {
        miStatus = CategoryInfo.kiException;
        LogUtil.error(CategoryInfo.this, "Tef.Error.NoCategory",
            new String[] {mstrName, mstrClassName}, dfe);
      }
    }
    // Every outcome other than found clears the category id, so an id from a constructor or an
    // earlier call does not outlive a failed lookup. The type is not cleared.
    if (miStatus != CategoryInfo.kiCategoryFound) {
      mstrCategoryId = null;
    }
    return (miStatus);
  }

  /**
   * Uses the id of the category to determine its names, if valid. If its class
   * cannot be found, the name and the class id are set to null.
   *
   * @param oSession
   * @return
   */
  public int generateName(IDfSession oSession) {
    IDfCollection oCollection = null;
    // String.valueOf turns a null id into the text "null", so no exception is raised here for an
    // unset id.
    String strQuery = "select object_name,class_id,r_object_type from dm_category where r_object_id="
        + DfUtil.toQuotedString(String.valueOf(mstrCategoryId));
    IDfQuery oQuery = new DfQuery();
    oQuery.setDQL(strQuery);
    try {
      try {
        oCollection = oQuery.execute(oSession, DfQuery.DF_EXEC_QUERY);
        // Only the first row is read.
        if (oCollection.next()) {
          mstrName = oCollection.getString("object_name");
          mstrType = oCollection.getString("r_object_type");
          IDfId oClassId = oCollection.getId("class_id");
          mstrClassId = oClassId.getId();
          ClassInfo oClassInfo = ClassInfo.getClassInfo(oClassId);
          if (oClassInfo == null) {
            oClassInfo = ClassInfo.putClassInfo(oClassId, oSession);
          }
          // An unresolved class clears the name and class id but keeps the type and category id.
          if (oClassInfo == null) {
            mstrName = null;
            mstrClassId = null;
            miStatus = CategoryInfo.kiNoClassForCategory;
          } else {
            mstrClassName = oClassInfo.getName();
            miStatus = CategoryInfo.kiCategoryFound;
          }
        } else {
          miStatus = CategoryInfo.kiCategoryDoesntExist;
        }
      } finally {
        if (oCollection != null) {
          oCollection.close();
        }
      }
    } catch (DfException dfe) {
      miStatus = CategoryInfo.kiException;
      // After a failure part way through, the logged name and class name may already hold values
      // from the row that was read.
      LogUtil.error(CategoryInfo.this, "Tef.Error.NoCategory",
          new String[] {mstrName, mstrClassName}, dfe);
    }
    return (miStatus);
  }

  /**
   * Gets a category object from the names of current category and its class, or
   * the category id
   *
   * @param oSession
   * @return
   */
  public ICategory getCategory(IDfSession oSession) {
    // The name takes precedence over the id. When both are set, the lookup is by name and class,
    // and mstrCategoryId is overwritten, or cleared on failure.
    if (mstrName != null) {
      return (getCategoryByName(oSession));
    } else if (mstrCategoryId != null) {
      return (getCategoryById(oSession));
    } else {
      // With neither a name nor an id, no query runs.
      miStatus = CategoryInfo.kiUnknown;
      return (null);
    }
  }

  /**
   * Gets a category object from its id.
   *
   * @param oSession
   * @return
   */
  private ICategory getCategoryById(IDfSession oSession) {
    // Returns null for a missing category or an exception. Callers need getStatus to tell these
    // apart.
    ICategory oCategory = null;
    String strQuery = "dm_category where r_object_id="
        + DfUtil.toQuotedString(mstrCategoryId);
    try {
      oCategory = (ICategory) oSession.getObjectByQualification(strQuery);
      if (oCategory != null) {
        mstrName = oCategory.getString("object_name");
        mstrType = oCategory.getTypeName();
        IDfId oClassId = oCategory.getClassId();
        mstrClassId = oClassId.getId();
        ClassInfo oClassInfo = ClassInfo.getClassInfo(oClassId);
        if (oClassInfo == null) {
          oClassInfo = ClassInfo.putClassInfo(oClassId, oSession);
        }
        // Here the type is cleared too. The fetched category object is still returned even though
        // the status is kiNoClassForCategory.
        if (oClassInfo == null) {
          mstrName = null;
          mstrClassId = null;
          mstrType = null;
          miStatus = CategoryInfo.kiNoClassForCategory;
        } else {
          mstrClassName = oClassInfo.getName();
          miStatus = CategoryInfo.kiCategoryFound;
        }
      } else {
        miStatus = CategoryInfo.kiCategoryDoesntExist;
      }
    } catch (DfException dfe) {
      miStatus = CategoryInfo.kiException;
      LogUtil.error(CategoryInfo.this, "Tef.Error.NoCategory",
          new String[] {mstrName, mstrClassName}, dfe);
    }

    return (oCategory);
  }

  /**
   * Gets a category object from its name and its class name. If it cannot be
   * determined, the category id is set to null.
   *
   * @param oSession
   * @return
   */
  private ICategory getCategoryByName(IDfSession oSession) {
    ICategory oCategory = null;
    ClassInfo oClassInfo;

    // Uses the same cache-first class resolution as generateId.
    if ((oClassInfo = ClassInfo.getClassInfo(mstrClassName)) == null) {
      if ((oClassInfo = ClassInfo.putClassInfo(mstrClassName, oSession)) == null) {
        // class does not exist
        miStatus = CategoryInfo.kiNoClassForCategory;
      }
    }

    if (oClassInfo != null) {
      String strClassId;

      strClassId = oClassInfo.getId().getId();
      String strQuery = "dm_category"
          + " where "
          + "object_name"
          + "="
          + DfUtil.toQuotedString(mstrName)
          + " and "
          + "class_id"
          + " ='"
          + strClassId
          + "'";
      try {
        // This loads the whole category object, whereas generateId reads only the id and type
        // attributes.
        oCategory = (ICategory) oSession.getObjectByQualification(strQuery);
        if (oCategory != null) {
          mstrCategoryId = oCategory.getId("r_object_id").getId();
          mstrType = oCategory.getTypeName();
          miStatus = CategoryInfo.kiCategoryFound;
        } else {
          miStatus = CategoryInfo.kiCategoryDoesntExist;
        }
      } catch (DfException dfe) {
        miStatus = CategoryInfo.kiException;
        LogUtil.error(CategoryInfo.this, "Tef.Error.NoCategory",
            new String[] {mstrName, mstrClassName}, dfe);
      }
    }

    // As in generateId, any status other than found clears the category id.
    if (miStatus != CategoryInfo.kiCategoryFound) {
      mstrCategoryId = null;
    }
    return (oCategory);
  }

  @Override
  public String toString() {
    // Produces text such as name:"x" className:"y", with null for unset fields.
    StringBuffer oStr = new StringBuffer(1024);
    oStr.append(CategoryInfo.kstrName);
    oStr.append(":\"");
    oStr.append((mstrName == null) ? CategoryInfo.kstrNull : mstrName);
    oStr.append("\" ");
    oStr.append(CategoryInfo.kstrClassName);
    oStr.append(":\"");
    oStr.append((mstrClassName == null) ? CategoryInfo.kstrNull : mstrClassName);
    oStr.append("\"");
    return (oStr.toString());
  }

  private String mstrName;

  private String mstrClassName;

  private String mstrCategoryId;

  private String mstrClassId;

  private String mstrType;

  private int miStatus;

  private final static String kstrName = "name";

  private final static String kstrClassName = "className";

  public final static int kiCategoryFound = 0;

  public final static int kiNoClassForCategory = 1;

  public final static int kiCategoryDoesntExist = 2;

  public final static int kiException = 3;

  public final static int kiUnknown = 4;

  public final static String kstrNull = "null";
}
