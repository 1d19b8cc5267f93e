package com.seldevia.ci;

import com.seldevia.fc.common.DfException;

/**
 * A taxonomy (dm_taxonomy): the root category of a tree of categories.
 */
public interface ITaxonomy extends ICategory
{
    /**
     * A taxonomy is also an ICategory, so this version is stored on the root category object
     * itself.
     */
    public String getTaxonomyVersion() throws DfException;

    public void setTaxonomyVersion( String strTaxonomyVersion ) throws DfException;
}
