package com.seldevia.ci;

/**
 * An element of a metadata set: a category, an attribute or a folder link.
 */
public interface IMetadataElement
{
    /**
     * @return the metadata type: 1 category, 10 attribute, 11 folder link.
     */
    public int getMetadataType();

    /**
     * The method is an int code whose values are not defined here.
     */
    public int getMethod();

    public void setMethod( int iMethod );

    public String getSource();

    public void setSource( String strSource );
}
