/*
 * Holds one category match for a document: a category id, a relevance score and a candidate flag.
 * The setters write straight into the fields, except that relevance is clamped to the range -100
 * to 100, and toString ends with the base class's own text.
 */
package com.seldevia.ci;

/**
 * This class implements ICategoryMetadata Interface.
 */

public class CategoryMetadata extends MetadataElement implements ICategoryMetadata
{

    private String  mstrCategoryId  = "";

    private int     miRelevance     = 0;

    private boolean mfIsCandidate   = false;

    /**
     * Empty Constructor
     * 
     * @see ICategoryMetadata
     */

    public CategoryMetadata()
    {

    }

    /**
     * @see MetadataElement#getMetadataType()
     */
    public int getMetadataType()
    {
        // The type code 1 tells category metadata apart from the 10 of AttributeMetadata and the
        // 11 of FolderLinkMetadata.
        return 1;
    }

    /**
     * @see ICategoryMetadata#getCategoryId()
     */
    public String getCategoryId()
    {
        return mstrCategoryId;
    }

    /**
     * @see ICategoryMetadata#setCategoryId(String)
     */
    public void setCategoryId(String categoryId)
    {
        // Null is not rejected; it is stored as is, and toString then prints "null".
        mstrCategoryId = categoryId;
    }

    /**
     * @see ICategoryMetadata#getIsCandidate()
     */
    public boolean getIsCandidate()
    {
        return mfIsCandidate;
    }

    /**
     * @see ICategoryMetadata#setIsCandidate(boolean)
     */
    public void setIsCandidate(boolean isCandidate)
    {
        mfIsCandidate = isCandidate;

    }

    /**
     * @see ICategoryMetadata#getRelevance()
     */
    public int getRelevance()
    {
        return miRelevance;
    }

    /**
     * @see ICategoryMetadata#setRelevance(int)
     */
    public void setRelevance(int value)
    {
        // The value is stored first and then clamped, so 150 becomes 100, -250 becomes -100, and
        // 42 stays 42.
        miRelevance = value;
        if (miRelevance > 100)
        {
            miRelevance = 100;
        }
        else if (miRelevance < -100)
        {
            miRelevance = -100;
        }
    }

    /**
     * produces a string representation of the object's contents. This is helpful to debugging.
     */
    public String toString()
    {
        StringBuffer strb = new StringBuffer(256);
        strb.append("CategoryMetadata:");
        strb.append(" Category Id=");
        strb.append(mstrCategoryId);
        strb.append(" Relevance=");
        strb.append(miRelevance);
        strb.append(" Is Candidate=");
        strb.append(mfIsCandidate);
        // The base class text follows the candidate flag with no separator.
        strb.append(super.toString());
        return strb.toString();
    }

}
