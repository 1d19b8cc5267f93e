package com.seldevia.ci;

/**
 * This class implements IFolderLinkMetdata.  This is a note that a link should be
 * created between the item and the destination folder that exists at the path
 * specified by IFolderLinkMetadata.getFolderpath().
 */
public class FolderLinkMetadata
extends MetadataElement
implements IFolderLinkMetadata
{

    /**
     * Get the metadata type.
     *
     * @return CiDefs.CI_METADATA_TYPE_FOLDER_LINK
     */
    public int getMetadataType()
    {
        // The javadoc ties this literal to CiDefs.CI_METADATA_TYPE_FOLDER_LINK; keep the two equal
        // if either changes.
        return 11;
    }

    //----- IFolderLinkMetadata -------------------------------------------

    /**
     * Gets the folder path, i.e. /Folder A/Folder B/Folder C, in a docbase
     * where the content should be linked to.
     *
     * @return the path of the folder where the content should be linked.
     */
    public String getFolderpath()
    {
        return mstrFolderPath;
    }

    /**
     * Sets the folder path, i.e. /Folder A/Folder B/Folder C, in a docbase
     * where the content should be linked to.
     *
     * @param strPath the path of the folder where the content should be linked.
     */
    public void setFolderpath(String strPath)
    {
        mstrFolderPath = strPath;
    }
 
    //---- MetadataElement --------------------------------------------

    /**
     * Returns a descriptive string with the object's member data
     *
     * @return a string buffer
     */
    public String toString()
    {
        // Capacity is the path length plus 100 for the fixed labels and superclass text.
        // setFolderpath must not be given null, because its length is read here.
        StringBuffer oStr = new StringBuffer(mstrFolderPath.length()+100);
        oStr.append("FolderLinkMetadata:");
        oStr.append(" FolderPath={");
        oStr.append(mstrFolderPath);
        oStr.append("}");
        oStr.append(super.toString());
        return oStr.toString();
    }

	//----- Private Data Members -----------------------------------------

	private String mstrFolderPath = "";
}
