package com.seldevia.ci;

import java.util.Vector;

/**
 * A set of metadata: category, attribute and folder link metadata.
 */
public interface IMetadataSet
{
    public ICategoryMetadata newCategoryMetadata();

    public IAttributeMetadata newAttributeMetadata();

    public IFolderLinkMetadata newFolderLinkMetadata();

    /**
     * The no-argument form returns elements of every type.
     */
    public Vector getMetadata();

    public int getMetadataCount();

    public void removeAllMetadata();

    /**
     * @param iType the metadata type (see IMetadataElement.getMetadataType)
     * @return the elements of that type, or null when there is none
     */
    public Vector getMetadata( int iType );

    /**
     * Counts only the elements of the given type.
     */
    public int getMetadataCount( int iType );

    public void addMetadata( Vector oMetadata );

    public void addMetadata( IMetadataElement oMetadataElement );

    public String getSource();

    public void setSource( String strSource );
}
