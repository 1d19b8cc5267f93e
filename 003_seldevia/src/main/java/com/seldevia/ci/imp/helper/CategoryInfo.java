package com.seldevia.ci.imp.helper;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfCollection;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfTypedObject;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;
import com.seldevia.fc.common.IDfId;

import org.w3c.dom.Element;

/**
 * This class manages category information from a TEF. The two
 * key fields of a category are name and class name (type).
 * The category name cannot be unique across all category
 * types. For instance, a class hierarchy where:
 *
 * <pre>
 *                     dm_category
 *                         /  \
 *                dm_zen_category  dm_temp_category
 *                       /           /  \
 *              dm_foo_category   dm_a_category
 *                      / \        /
 *    dm_foo1_category dm_foo2_category   dm_a1_category
 *
 *
 * dm_foo1_category:abc
 * dm_foo2_category:abc
 * </pre>
 * Notice that the entire category name is not
 * unique across the entire class hierarchy, even though the individual
 * category names are.
 * There are 3 properties that help determine whether a category is valid or not:
 * <ul> Name </ul>
 * <ul> Class Name </ul>
 * <ul> Category ID </ul>
 *
 * @see #kiCategoryFound
 * @see #kiNoClassForCategory
 * @see #kiCategoryDoesntExist
 * @see #kiException
 * @see #kiUnknown
 * @see #kstrNull
 */
public class CategoryInfo
{
    //---------------------------------------------------------------------------
    //
    //  Member Variables
    //
    //---------------------------------------------------------------------------

    /**
     * The name of the category, like CI_RootCat.
     */
    private String mstrName;

    /**
     * The name of the category type, like dm_category.
     */
    private String mstrClassName;

    /**
     * The category ID of the category.
     */
    private String mstrCategoryId;

    /**
     * The class ID of the category type.
     */
    private String mstrClassId;

    /**
     * The status of this category object. For possible values,
     * see the static constants.
     *
     * @see #kiCategoryFound
     * @see #kiNoClassForCategory
     * @see #kiCategoryDoesntExist
     * @see #kiException
     * @see #kiUnknown
     */
    private int miStatus;

    /**
     * These are the XML attribute names read by the element constructor. toString also prints them
     * as labels, so renaming one changes both the accepted XML and the printed form.
     */
    private static final String kstrName = "name";
    private static final String kstrClassName = "className";

    //---------------------------------------------------------------------------
    //
    //  Constants
    //
    //---------------------------------------------------------------------------

    /** The category was found on the docbase. */
    public static final int kiCategoryFound = 0;

    /** The type of the category could not be found on the docbase. */
    public static final int kiNoClassForCategory = 1;

    /** The category doesn't exist on the docbase. */
    public static final int kiCategoryDoesntExist = 2;

    /** An exception occurred when looking for the category. */
    public static final int kiException = 3;

    /**
    * The status of the category is currently unknown.
    */
    public static final int kiUnknown = 4;

    /** A String constant used to represent <b>NULL</b>. */
    public static final String kstrNull = "null";

    //---------------------------------------------------------------------------
    //
    //  Constructor
    //
    //---------------------------------------------------------------------------

    /**
     * Constructor for element/default
     *
     * @param element The xml element to extract the value.
     * @param defaultInfo The class name to use in case the value from the xml element is invalid.
     * @see #getName
     * @see #getClassName
     */
    public CategoryInfo(Element element, String defaultInfo)
    {
        // DOM getAttribute returns an empty string, not null, for a missing attribute. The default
        // replaces the class name only when the XML value fails TefDefs.isXmlStringValid and the
        // default passes it. The name never gets a fallback.
        this(element.getAttribute(kstrName), element.getAttribute(kstrClassName));
        if (!TefDefs.isXmlStringValid(mstrClassName) && TefDefs.isXmlStringValid(defaultInfo))
            mstrClassName = defaultInfo;
    }

    /**
     * Constructor based upon name and class
     *
     * @param categoryName The name of the category.
     * @param categoryType The name of the category type.
     * @see #getName
     * @see #getClassName
     */
    public CategoryInfo(String categoryName, String categoryType)
    {
        // Status starts as kiUnknown. The IDs are filled only by generateId, generateName,
        // getCategory or the setters.
        mstrName = categoryName;
        mstrClassName = categoryType;
        mstrCategoryId = null;
        mstrClassId = null;
        miStatus = kiUnknown;
    }

    /**
     * Constructor based upon name, class, category, and class IDs
     *
     * @param categoryName The name of the category.
     * @param categoryType The name of the category type.
     * @param categoryId The category id representing the category corresponding to the name and class name.
     * @param classId The class id that the category corresponds to.
     * @see #getName
     * @see #getClassName
     * @see #getCategoryId
     * @see #getClassId
     */
    public CategoryInfo(String categoryName, String categoryType, String categoryId, String classId)
    {
        // Takes the given IDs on trust and marks the category found without querying the docbase.
        mstrName = categoryName;
        mstrClassName = categoryType;
        mstrCategoryId = categoryId;
        mstrClassId = classId;
        miStatus = kiCategoryFound;
    }

    /**
     * Constructor based upon category id.
     *
     * @param categoryId The category id representing the category corresponding to the name and class name.
     * @see #getCategoryId
     */
    public CategoryInfo(String categoryId)
    {
        // Only the ID is known here. generateName or getCategory fills in the name and class.
        mstrName = null;
        mstrClassName = null;
        mstrCategoryId = categoryId;
        mstrClassId = null;
        miStatus = kiUnknown;
    }


    //---------------------------------------------------------------------------
    //
    //  Public Methods
    //
    //---------------------------------------------------------------------------


    /**
     * Gets the name of the category, like CI_RootCat.
     *
     * @return String Name of the category.
     * @see #setName
     */
    public String getName()
    {
        return mstrName;
    }

    /**
     * Sets the name of the category, like CI_RootCat.
     *
     * @param categoryName Name of the category.
     * @see #getName
     */
    public void setName(String categoryName)
    {
        mstrName = categoryName;
    }

    /**
     * Gets the name of the category type, like dm_category.
     *
     * @return String Name of the category type.
     * @see #setClassName
     */
    public String getClassName()
    {
        return mstrClassName;
    }

    /**
     * Sets the name of the category type, like dm_category.
     *
     * @param categoryType Name of the category type.
     * @see #getClassName
     */
    public void setClassName(String categoryType)
    {
        mstrClassName = categoryType;
    }

    /**
     * Gets the ID of the category, like 20000059000000bf.
     *
     * @return String Category ID
     * @see #setCategoryId
     */
    public String getCategoryId()
    {
        return mstrCategoryId;
    }

    /**
     * Sets the ID of the category, like 20000059000000bf.
     *
     * @param categoryId Category ID
     * @see #getCategoryId
     */
    public void setCategoryId(String categoryId)
    {
        mstrCategoryId = categoryId;
    }

    /**
     * Gets the ID of the category type, like 10000059000000bf.
     *
     * @return String Category type ID
     * @see #setClassId
     */
    public String getClassId()
    {
        return mstrClassId;
    }

    /**
     * Sets the ID of the category type, like 10000059000000bf.
     *
     * @param categoryTypeId Category type ID
     * @see #getClassId
     */
    public void setClassId(String categoryTypeId)
    {
        mstrClassId = categoryTypeId;
    }

    /**
     * The status of the category. This must be set using either
     * the constructor with the category ID or using the
     * appropriate generate method (either generateId or
     * generateName).
     *
     * @return int The status representing the category.
     * @see #kiCategoryFound
     * @see #kiNoClassForCategory
     * @see #kiCategoryDoesntExist
     * @see #kiException
     * @see #kiUnknown
     * @see #setStatus
     * @see #generateId
     * @see #generateName
     */
    public int getStatus()
    {
        return miStatus;
    }

    /**
     * Sets the status of the category. It's generally a better
     * idea to use either the constructor with the category ID
     * or using the appropriate generate method (either generateId
     * or generateName).
     *
     * @param categoryStatus The status representing the category.
     * @see #kiCategoryFound
     * @see #kiNoClassForCategory
     * @see #kiCategoryDoesntExist
     * @see #kiException
     * @see #kiUnknown
     * @see #getStatus
     * @see #generateId
     * @see #generateName
     */
    public void setStatus(int categoryStatus)
    {
        miStatus = categoryStatus;
    }

    /**
     * Given the name and class name for a category (category
     * type), this method will determine if the category is a
     * valid category on the docbase. It will do this by setting
     * the status of the category and the category ID.
     * <p>
     * <b>Note:</b> If you provide a valid category ID, then
     * there is no reason to call this method.
     *
     * @param idfSession The connection to to the docbase.
     * @return int The status representing the category.
     * @see #kiCategoryFound
     * @see #kiNoClassForCategory
     * @see #kiCategoryDoesntExist
     * @see #kiException
     * @see #kiUnknown
     * @see #generateName
     * @see #getStatus
     */
    public int generateId(IDfSession idfSession)
    {
        // The ClassInfo cache is checked first, and the docbase is consulted only on a miss. If
        // the class still cannot be resolved, the status is kiNoClassForCategory and no category
        // query is run.
        ClassInfo classInfo = ClassInfo.getClassInfo(mstrClassName);
        if (classInfo == null)
        {
            classInfo = ClassInfo.putClassInfo(mstrClassName, idfSession);
        }
        if (classInfo == null)
        {
            miStatus = kiNoClassForCategory;
        }
        else
        {
         // Matching class_id as well as object_name lets equal names under different types, such
         // as dm_foo1_category:abc and dm_foo2_category:abc, resolve to different categories.
         String classId = classInfo.getId().getId();

            //query for case senstive name
            String strQuery = "select r_object_id from dm_category" +
                          " where object_name=" + DfUtil.toQuotedString(mstrName) +
                          " and " + "class_id" + "='" + classId + "'";

            IDfQuery idfQueryObj = new DfQuery();
            idfQueryObj.setDQL(strQuery);
            try
            {
                IDfCollection idfCollection = idfQueryObj.execute(idfSession, idfQueryObj.DF_READ_QUERY);

                if (idfCollection.next())
                {
                    // Note that if more than 1 records is returned from the query,
                    // we only consider the first record.
                    IDfId idfId = ((IDfTypedObject)idfCollection).getId("r_object_id");

                    mstrCategoryId = idfId.getId();
                    miStatus = kiCategoryFound;
                }
                else
                {
                    miStatus = kiCategoryDoesntExist;
                }

                idfCollection.close();
            }
            catch (DfException ex)
            {
                // Docbase errors become kiException and are logged, not rethrown, so callers must
                // check the returned status.
                miStatus = kiException;
                LogUtil.error("com.seldevia.ci.imp.TefProcessor", "Tef.Error.NoCategory",
                    new String[] { mstrName, mstrClassName }, ex);
            }
        }

        // Drops any ID left from a constructor or an earlier call, so only a found category ever
        // keeps a category ID.
        if (miStatus != kiCategoryFound)
            mstrCategoryId = null;

        return miStatus;
    }

    /**
     * Given the category ID, this method will return the name, class name, and
     * class ID of the category.
     *
     * @param idfSession The connection to to the docbase.
     * @return int The status representing the category.
     * @see #kiCategoryFound
     * @see #kiNoClassForCategory
     * @see #kiCategoryDoesntExist
     * @see #kiException
     * @see #kiUnknown
     * @see #generateId
     * @see #getStatus
     */
    public int generateName(IDfSession idfSession)
    {
        // String.valueOf turns a null ID into the text "null" instead of failing before the query
        // runs.
        String strQuery = "select object_name, class_id from dm_category" +
                              " where r_object_id=" + DfUtil.toQuotedString(String.valueOf(mstrCategoryId));

        IDfQuery idfQueryObj = new DfQuery();
        idfQueryObj.setDQL(strQuery);

        IDfCollection idfCollection = null;
        try
        {
            idfCollection = idfQueryObj.execute(idfSession, idfQueryObj.DF_READ_QUERY);

            if (idfCollection.next())
            {
                // The name and class ID are set before the class check and cleared if the class
                // cannot be resolved. The class name keeps its previous value in that case.
                mstrName = ((IDfTypedObject)idfCollection).getString("object_name");
                IDfId idfId = ((IDfTypedObject)idfCollection).getId("class_id");
                mstrClassId = idfId.getId();
               ClassInfo classInfo = ClassInfo.getClassInfo(idfId);
               if (classInfo == null)
               {
                  classInfo = ClassInfo.putClassInfo(idfId, idfSession);
               }
                if (classInfo == null)
               {
                  mstrName = null;
                  mstrClassId = null;
                  miStatus = kiNoClassForCategory;
               }
               else
               {
                  mstrClassName = classInfo.getName();
                  miStatus = kiCategoryFound;
               }
            }
            else
            {
                // No matching row leaves the name and class fields as they were.
                miStatus = kiCategoryDoesntExist;
            }

            idfCollection.close();
        }
        catch (DfException ex)
        {
            miStatus = kiException;
            LogUtil.error("com.seldevia.ci.imp.TefProcessor", "Tef.Error.NoCategory",
                new String[] { mstrName, mstrClassName }, ex);
        }

        return miStatus;
    }

    /**
     * This method provides the ICategory object that represents
     * the docbase object that this object represents. The lookup
     * is done by name if a name is set, otherwise by category ID.
     * This method will also set the status.
     *
     * @param idfSession The connection to to the docbase.
     * @return ICategory The category. <b>NULL</b> is returned if the
     *	category was not found.
     * @see com.seldevia.ci.ICategory
     */
    public ICategory getCategory(IDfSession idfSession)
    {
        ICategory icatCategory = null;

        // The name takes precedence. If both a name and an ID are set, the name lookup rewrites
        // the ID, or clears it when the category is not found.
        if (mstrName != null)
        {
            icatCategory = getCategoryByName(idfSession);
        }
        else if (mstrCategoryId != null)
        {
            icatCategory = getCategoryById(idfSession);
        }
        else
        {
            // With neither a name nor an ID there is nothing to look up, so null is returned and
            // the status is reset to kiUnknown.
            miStatus = kiUnknown;
        }

        return icatCategory;
    }

    /**
     * This method provides the ICategory object that represents the docbase
     * object that this object represents. This method finds the category
     * based upon the category ID. It then sets the category name, class ID,
     * class name and status.
     *
     * @param idfSession The connection to to the docbase.
     * @return ICategory The category. <b>NULL</b> is returned if the category
     *		   was not found.
     * @see com.seldevia.ci.ICategory
     */
    private ICategory getCategoryById(IDfSession idfSession)
    {
        ICategory icatCategory = null;
          String strQualification = "dm_category where r_object_id=" + DfUtil.toQuotedString(mstrCategoryId);

        try
        {
            icatCategory = (ICategory)idfSession.getObjectByQualification(strQualification);

            // A null object is reported as kiCategoryDoesntExist.
            if (icatCategory != null)
            {
                mstrName = ((IDfTypedObject)icatCategory).getString("object_name");
                IDfId classId = icatCategory.getClassId();
                mstrClassId = classId.getId();
                ClassInfo classInfo = ClassInfo.getClassInfo(classId);
                if (classInfo == null)
                {
                    classInfo = ClassInfo.putClassInfo(classId, idfSession);
                }
                if (classInfo == null)
                {
                    mstrName = null;
                    mstrClassId = null;
                    miStatus = kiNoClassForCategory;
                }
                else
                {
                    mstrClassName = classInfo.getName();
                    miStatus = kiCategoryFound;
                }
            }
            else
            {
                // The category ID is the lookup key and is kept on every outcome here, unlike the
                // name-based lookups.
                miStatus = kiCategoryDoesntExist;
            }
        }
        catch (DfException ex)
        {
            miStatus = kiException;
            LogUtil.error("com.seldevia.ci.imp.TefProcessor", "Tef.Error.NoCategory",
                new String[] { mstrName, mstrClassName }, ex);
        }

        return icatCategory;
    }


    /**
     * This method provides the ICategory object that represents
     * the docbase object that this object represents. This method
     * finds the category based upon the category name and class name.
     * It then sets the category ID and status.
     *
     * @param idfSession The connection to to the docbase.
     * @return ICategory The category. <b>NULL</b> is returned if the
     *	category was not found.
     * @see com.seldevia.ci.ICategory
     */
    private ICategory getCategoryByName(IDfSession idfSession)
    {
        ICategory icatCategory = null;
        ClassInfo classInfo = ClassInfo.getClassInfo(mstrClassName);
         if (classInfo == null)
         {
            classInfo = ClassInfo.putClassInfo(mstrClassName, idfSession);
         }
        // When the class cannot be resolved, null is returned without querying for the category.
        if (classInfo == null)
        {
            miStatus = kiNoClassForCategory;
        }
        else
        {
           String classId = classInfo.getId().getId();
            //query for case senstive name
            String strQualification = "dm_category where object_name=" + DfUtil.toQuotedString(mstrName) +
                                     " and " + "class_id" + " ='" + classId + "'";

            try
            {
                icatCategory =
                    (ICategory)idfSession.getObjectByQualification(strQualification);
                if (icatCategory != null)
                {
                    IDfId idfId = ((IDfTypedObject)icatCategory).getId("r_object_id");

                    mstrCategoryId = idfId.getId();
                    miStatus = kiCategoryFound;
                }
                else
                {
                    miStatus = kiCategoryDoesntExist;
                }
            }
            catch (DfException ex)
            {
                miStatus = kiException;
                LogUtil.error("com.seldevia.ci.imp.TefProcessor", "Tef.Error.NoCategory",
                    new String[] { mstrName, mstrClassName }, ex);
            }
        }

        // Same rule as generateId: only a found category keeps a category ID.
        if (miStatus != CategoryInfo.kiCategoryFound)
            mstrCategoryId = null;

        return icatCategory;
    }

    /**
     * This method creates a string representing the internal values
     * used by a category in the category link object. All of the key
     * private members will be appended to a single string.<br>
     * A sample string will look like this:<br>
     * name:"foo" className:"dm_category"<br>
     *
     * @return String A string representation of the class info.
     */
    public String toString()
    {
        // Only the name and class name are printed, not the IDs or status. A null field prints as
        // the text null, e.g. name:"foo" className:"null".
        StringBuffer buffer = new StringBuffer(1024);

        buffer.append(kstrName);
        buffer.append(":");
        buffer.append("\"");
        buffer.append(mstrName == null ? kstrNull : mstrName);
        buffer.append("\"");
        buffer.append(" ");

        buffer.append(kstrClassName);
        buffer.append(":");
        buffer.append("\"");
        buffer.append(mstrClassName == null ? kstrNull : mstrClassName);
        buffer.append("\"");

        return buffer.toString();
    }
}
