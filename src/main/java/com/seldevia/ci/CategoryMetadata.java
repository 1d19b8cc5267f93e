package com.seldevia.ci;

/**
 * Represents metadata about a content item that can be a category.
 * <p>
 * This is the metadata object that is returned from the InferenceServer as a result of
 * processing a content item.
 * </p>
 */
public class CategoryMetadata
    extends MetadataElement
    implements ICategoryMetadata
{
    /**
     *  Returns the metadata type.
     *
     * @return CiDefs.CI_METADATA_TYPE_CATEGORY
     */
    public int getMetadataType()
    {
        // The javadoc ties this literal to CiDefs.CI_METADATA_TYPE_CATEGORY; keep the two equal if
        // either changes.
        return 1;
    }

    //----- ICategoryMetadata --------------------------------------------

    /**
     * Gets the category id of the category assigned to the content item
     *
     * @return The category id of the category
     */
    public String getCategoryId()
    {
        return mstrCategoryId;
    }

    /**
     * Sets the category id of the category assigned to the content item
     *
     * @param strCategoryId The category id of the category
     */
    public void setCategoryId(String strCategoryId)
    {
        mstrCategoryId = strCategoryId;
    }

    /**
     * Gets the category name of the category assigned to the content item
     *
     * @return The name of the category
     */
    public String getCategoryName()
    {
        return m_name;
    }

    /**
     * Sets the category name of the category assigned to the content item
     *
     * @param strName The name of the category
     */
    public void setCategoryName(String strName)
    {
        m_name = strName;
    }

    /**
     * Indicates if the assigned category is a candidate or if it was assigned
     * to the object by the rule engine.
     *
     * @return - Returns true if the category is a candidate (did not make it into the threshold),
     *          false otherwise.
     */
    public boolean getIsCandidate()
    {
        return mfIsCandidate;
    }

    /**
     * Sets if the assigned category is a candidate or if it was assigned
     * to the object by the rule engine.
     *
     * @param fIsCandidate - Set to true to indicate the category is a candidate (did not
     *                     make it into the threshold), false otherwise.
     */
    public void setIsCandidate(boolean fIsCandidate)
    {
        mfIsCandidate = fIsCandidate;
    }

    /**
     * Gets the relevance score of the category assigned to the content item
     *
     * @return the relevance score of how relevant the category is to the content item
     */
    public int getRelevance()
    {
        return miRelevance;
    }

    /**
     * Sets the relevance score of the category assigned to the content item
     *
     * @param iRelevance The relevance score of how relevant the category is to the content item
     *         (range -100 to 100)
     */
    public void setRelevance(int iRelevance)
    {
        // Out-of-range scores are clamped, not rejected, so the setter never throws: 150 is stored
        // as 100 and -250 as -100.
        miRelevance = iRelevance;

        // check bounds
        if(miRelevance  > 100)
        {
            miRelevance = 100;
        }
        else if(miRelevance < -100)
        {
            miRelevance = -100;
        }
    }

    //---- MetadataElement --------------------------------------------

    /**
     * Returns a descriptive string with the object's member data
     *
     * @return A string buffer
     */
    public String toString()
    {
        // 256 is only the starting capacity; the buffer grows if the category id or the superclass
        // text runs longer. The category name is not included.
        StringBuffer oStr = new StringBuffer(256);
        oStr.append("CategoryMetadata:");
        oStr.append(" Category Id=");
        oStr.append(mstrCategoryId);
        oStr.append(" Relevance=");
        oStr.append(miRelevance);
        oStr.append(" Is Candidate=");
        oStr.append(mfIsCandidate);
        oStr.append(super.toString());
        return oStr.toString();
    }

    //----- Private Data Members -----------------------------------------

    private String mstrCategoryId = "";
    /**
     * Fields start as empty strings, zero relevance and not a candidate, so toString prints no
     * null unless a setter was given one.
     */
    private String m_name = "";
    private int miRelevance = 0;
    private boolean mfIsCandidate = false;
}
