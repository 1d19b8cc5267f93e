package com.seldevia.ci;

/**
 * This class implements IFolderLinkMetadata Interface.
 */

public class FolderLinkMetadata extends MetadataElement implements IFolderLinkMetadata
{
    private String mstrFolderPath = "";

    /**
     * @see IFolderLinkMetadata
     */
    public FolderLinkMetadata()
    {
    }

    /**
     * @see MetadataElement#getMetadataType()
     */
    public int getMetadataType()
    {
        // The metadata type code for folder link entries.
        return 11;
    }

    /**
     * returns the folderpath currently being carried by this object.
     */
    public String getFolderpath()
    {
        return mstrFolderPath;
    }

    /**
     * sets the folderpath to be used in future CI operations.
     */
    public void setFolderpath(String strFolderPath)
    {
        // toString sizes its buffer from this path's length, so the path needs to be non-null by
        // then.
        mstrFolderPath = strFolderPath;
    }

    /**
     * produce a string representation of the object. This is helpful to debugging.
     */
    public String toString()
    {
        // Room for the path plus the fixed labels.
        StringBuffer strb = new StringBuffer(mstrFolderPath.length() + 100);

        strb.append("FolderLinkMetadata:");
        strb.append(" FolderPath={");
        strb.append(mstrFolderPath);
        strb.append("}");
        strb.append(super.toString());
        return strb.toString();
    }

}
