/*
 * Checks a category before it is saved and records each failure through CiValidator's
 * addValidationError instead of throwing. checkIsValid runs four checks: the name is unique within
 * the category's class, the class id refers to an existing dm_category_class, the primary owner,
 * if set, names an existing dm_user, and the add parents meet the rules. Each check queries the
 * repository through the category's own session with getObjectByQualification.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICategory;
import com.seldevia.fc.client.IDfFolder;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.client.IDfUser;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

import java.util.Vector;

public class CategoryValidator extends CiValidator
{
  public CategoryValidator(ICategory dfICategory)
  throws DfException
  {
    super(dfICategory);
  }
  
  ///////////////////////////////////////////////////////////////////////////
  
  public boolean checkIsValid() throws DfException
  {
    // The non-short-circuit & runs every check even after one fails, so a bad name and a bad owner
    // are both recorded.
    return (checkIsValidName() &
            checkIsValidClass() &
            checkIsValidOwner() &
            checkAddParents());
  }

  ///////////////////////////////////////////////////////////////////////////

  boolean checkIsValidName() throws DfException
  {
    boolean bValid = true;
    IDfId dfIdClass = getObject().getClassId();
    String strName = getObject().getObjectName();
    // The same name under a different class is allowed; only a match on both class_id and
    // object_name conflicts.
    String strQual = "dm_category" +
                    " where " + "class_id" +
                    " = '" + dfIdClass.getId() + "'" +
                    "AND "+ "object_name" +
                    " = " + DfUtil.toQuotedString(strName);
    IDfSysObject dfSO =
        (IDfSysObject) getObject().getSession().getObjectByQualification(strQual);
    if (dfSO != null)
    {
        IDfId dfId = dfSO.getObjectId();
        // A match on the category's own id, as when an existing category is saved again, does not
        // count as a duplicate.
        if ( !dfId.equals(getObject().getObjectId()))
        {
            bValid = false;
        }
    }

    if ( !bValid)
    {
      addValidationError(CiException.CI_E_INVALID_CATEGORY_NAME,
         CiRes.getString("CI.Error.InvalidCategoryName", strName) );
    }   

    return bValid;
  }

  ///////////////////////////////////////////////////////////////////////////
  
  boolean checkIsValidClass() throws DfException
  {
    boolean bValid = true;
    IDfId dfIdClass = getObject().getClassId();
    String strName = getObject().getObjectName();
    String strQual = "dm_category_class" +
                       " where " +
                       "r_object_id" +
                       " = '" + dfIdClass.getId() + "'";
    
    
    IDfSysObject dfSO =
      (IDfSysObject) getObject().getSession().getObjectByQualification(strQual);
    // No class object with that id means the error records both the category name and the class
    // id.
    if (dfSO == null)
    {
      bValid = false;
    }
   
    if ( !bValid)
    {
      addValidationError(CiException.CI_E_INVALID_CATEGORY_CLASS,
        CiRes.getString("CI.Error.InvalidCategoryClass",
                        strName, dfIdClass.getId()) );
    }   
    return bValid;
  }
   
  ///////////////////////////////////////////////////////////////////////////
  
  boolean checkIsValidOwner() throws DfException
  {
    boolean bValid = true;
    String strUserName = getObject().getPrimaryCategoryOwner();
    String strName = getObject().getObjectName();
    
    // An unset or empty owner passes without a query.
    if (strUserName == null || strUserName.length () == 0)
    {
      return true;
    }

    String strQual = "dm_user where "
                     + "user_name"
                     + " = " + DfUtil.toQuotedString(strUserName);

    IDfUser dfUser = (IDfUser)getObject().getSession().getObjectByQualification(strQual);

    if (dfUser == null)
    {
      bValid = false;
    } 
 
    if ( !bValid)
    {
      addValidationError(CiException.CI_E_INVALID_CATEGORY_OWNER,
        CiRes.getString("CI.Error.InvalidCategoryOwner",
                        strName, strUserName) );
    }   
    return bValid;
  }
   
  ///////////////////////////////////////////////////////////////////////////
  // validate the add parents. A new object must have at least one add
  // parent, and every add parent must be a dm_category or dm_taxonomy.
  boolean checkAddParents() throws DfException
  {
    boolean bValid = true;
    // The cast requires getObject() to return a Category, because getAddParents is read from
    // Category; any other type throws ClassCastException.
    Category dfCategory = (Category)getObject();
    String strCategoryName = dfCategory.getObjectName();
  
    Vector addParents = dfCategory.getAddParents();
    int iNumAdd = addParents.size();
    boolean bNew = dfCategory.isNew();
    // is this a new object or an existing object?
    if (bNew)
    {
      // new object must have at least 1 add parent
      if (iNumAdd <= 0)       
       {
         // A new category with no add parents records an error with "null" as the parent and
         // returns at once; an existing category with none passes.
         bValid = false;
         addValidationError(CiException.CI_E_INVALID_CATEGORY_PARENT,
           CiRes.getString("CI.Error.InvalidCategoryParent",
                 strCategoryName, "null") );
         return bValid;
       }
    }
 
    // check the type of the add parent. we allow a category or taxonomy
    for (int iIndex = 0; iIndex < iNumAdd; iIndex++)
    {
        // The & keeps checking after a failure, so each bad parent records its own error; every
        // element is cast to IDfFolder.
        bValid = bValid & checkIsValidParentType((IDfFolder)addParents.elementAt(iIndex) , strCategoryName);
    }   
    return bValid;
  }

  ///////////////////////////////////////////////////////////////////////////

  // returns true if the parent object is a category or taxonomy.
  // returns false otherwise.
  // adds a validation error if type is not matched
  boolean checkIsValidParentType(IDfSysObject parent, String categoryName) throws DfException
  {
    boolean bValid = true;
    String parentType = parent.getTypeName();
    // Only the exact type names "dm_category" and "dm_taxonomy" pass; any other name, including a
    // subtype's, fails.
    if (parentType.equals("dm_category") || parentType.equals("dm_taxonomy") )
    {
      bValid = true;
    }
    else
    {
      bValid = false;
    }

         if ( !bValid)
         {
           addValidationError(CiException.CI_E_INVALID_CATEGORY_PARENT_TYPE,
             CiRes.getString("CI.Error.InvalidCategoryParentType",
                             categoryName, parentType) );
         }   
         return bValid;
       }
   
  ///////////////////////////////////////////////////////////////////////////
}
