package com.seldevia.ci.imp.helper;

import com.seldevia.fc.client.IDfSession;

/**
 * The CategoryLinkInfo class is used to maintain the category
 * <b>link</b> data. This class is used by the category link
 * element specifically. Each category in this link is denoted
 * by the following XML tag structure:
 *
 * <pre>
 * &ltlink&gt
 *   &ltcategory name=&quot;parent1&quot; className=&quot;dm_category&quot;/&gt
 *   &ltsubcat name=&quot;child1&quot; className=&quot;dm_category&quot;/&gt
 * &lt/link&gt
 *</pre>
 *
 * Notice the category element that contains attributes for the
 * category name and category class name.  This implies that
 * each category is decoupled from the map (unlike other
 * elements).
 * <p>
 * The parent category is denoted by the <b>category</b> tag
 * and the child (subcategory) is denoted by the <b>subcat</b>
 * tag.
 *
 * @see CategoryInfo
 */
public class CategoryLinkInfo
{
    //---------------------------------------------------------------------------
    //
    //  Member Variables
    //
    //---------------------------------------------------------------------------

    /**
     * The name, class, and status of the parent category
     */
    private CategoryInfo mParent;

    /**
     * The name, class, and status of the child category
     */
    private CategoryInfo mChild;

    //---------------------------------------------------------------------------
    //
    //  Constructor
    //
    //---------------------------------------------------------------------------

    /**
     * Constructor to create a new category link object.
     * The two parameters define the parent and child categories.
     *
     * @param parent The parent category.
     * @param child The child (subcategory).
     * @see #getParent
     * @see #getChild
     * @see CategoryInfo
     */
    public CategoryLinkInfo(CategoryInfo parent, CategoryInfo child)
    {
        // Both categories are stored as given. toString accepts nulls, but the determine methods
        // require a non-null parent and child.
        mParent = parent;
        mChild = child;
    }

    //---------------------------------------------------------------------------
    //
    //  Public Methods
    //
    //---------------------------------------------------------------------------

    /**
     * Method to retrieve the parent category description.
     *
     * @return CategoryInfo Parent category.
     * @see CategoryInfo
     */
    public CategoryInfo getParent()
    {
        return mParent;
    }

    /**
     * Method to retrieve the child category description.
     *
     * @return CategoryInfo Child category.
     * @see CategoryInfo
     */
    public CategoryInfo getChild()
    {
        return mChild;
    }

    /**
     * This method will determine the parent category ID
     * and sets its internal status variable.
     *
     * @param idfSession The connection to to the docbase.
     * @return int The status of the parent category. For detailed information about
     *	status visit {@link com.seldevia.ci.imp.helper.CategoryInfo#getStatus}
     * @see com.seldevia.ci.imp.helper.CategoryInfo#getStatus
     */
    public int determineParentId(IDfSession idfSession)
    {
        // The lookup uses the parent's name and class name only. Any ID already set on the parent
        // is replaced when the category is found and cleared otherwise.
        return mParent.generateId(idfSession);
    }

    /**
     * This method will determine the child (subcategory)
     * ID and sets its internal status variable.
     *
     * @param idfSession The connection to to the docbase.
     * @return int The status of the child category. For detailed information about
     *   status visit {@link com.seldevia.ci.imp.helper.CategoryInfo#getStatus}
     * @see com.seldevia.ci.imp.helper.CategoryInfo#getStatus
     */
    public int determineChildId(IDfSession idfSession)
    {
        // Same rule as for the parent: the child's ID is rewritten from name and class name, or
        // cleared if not found.
        return mChild.generateId(idfSession);
    }

    /**
     * This method creates a string representing the internal values
     * used by a category link object. All of the key private members
     * will be appended to a single string.
     *
     * @return String A string representation of the class info.
     */
    public String toString()
    {
        // A null side prints as null, e.g. Parent: name:"parent1" className:"dm_category" Child:
        // null.
        StringBuffer buffer = new StringBuffer(1024);

        buffer.append("Parent: ");
        buffer.append(mParent == null ? CategoryInfo.kstrNull : mParent.toString());
        buffer.append(" Child: ");
        buffer.append(mChild == null ? CategoryInfo.kstrNull : mChild.toString());

        return buffer.toString();
    }
}
