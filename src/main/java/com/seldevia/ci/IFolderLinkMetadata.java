package com.seldevia.ci;

/**
 * A note that the item should be linked to the folder at the given path.
 */
public interface IFolderLinkMetadata extends IMetadataElement
{
    /**
     * The lowercase p in Folderpath is part of the name; the metadata type is 11.
     */
    public String getFolderpath();

    public void setFolderpath( String strPath );
}
