package com.seldevia.ci;

import com.seldevia.fc.common.IDfId;

import java.util.Vector;

import org.xml.sax.InputSource;

/**
 * Manages taxonomies: links of categories, taxonomy membership, online
 * status, publication as XML, category classes and TEF actions.
 */
public interface ITaxonomyMgr
{
    /**
     * Relinks the category so that its parents are exactly the given ones (paths or ids).
     */
    public void relink( ICategory oCategory, Vector oAbsoluteParentList ) throws CiException;

    /**
     * Relinks the category: adds the first list of parents and removes the second (paths or ids).
     */
    public void relink( ICategory oCategory, Vector oAddParentList, Vector oRemoveParentList ) throws CiException;

    public Vector getTaxonomyIdList( String strCategoryId ) throws CiException;

    public Vector getParentPathList( ICategory oCategory ) throws CiException;

    public Vector getParentIdList( ICategory oCategory ) throws CiException;

    public Vector getChildIdList( ICategory oCategory ) throws CiException;

    public int getCategoryCountInTaxonomy( String strCategoryId, String strTaxonomyId ) throws CiException;

    /**
     * Processes the TEF action file of the given name.
     */
    public void processTefAction( String strActionFile ) throws CiException;

    /**
     * Same as the overload that takes a file name, but reads the action from a source the caller
     * supplies.
     */
    public void processTefAction( InputSource oActionSource ) throws CiException;

    public boolean isOnline( ITaxonomy oTaxonomy ) throws CiException;

    public void bringOnline( ITaxonomy oTaxonomy ) throws CiException;

    public void bringOffline( ITaxonomy oTaxonomy ) throws CiException;

    /**
     * Publishes the taxonomy as an XML document.
     *
     * @return the id of the XML document
     */
    public IDfId publish( ITaxonomy oTaxonomy ) throws CiException;

    /**
     * The ICategory overloads are chosen only when the static type is ICategory. An ITaxonomy
     * reference resolves to the ITaxonomy overloads above.
     */
    public boolean isOnline( ICategory oCategory ) throws CiException;

    public void bringOnline( ICategory oCategory ) throws CiException;

    public void bringOffline( ICategory oCategory ) throws CiException;

    /**
     * The offline copy is paired with mergeOfflineCopy, which applies the copy back to the
     * category.
     */
    public ICategory createOfflineCopy( ICategory oCategory ) throws CiException;

    public ICategory mergeOfflineCopy( ICategory oCategory ) throws CiException;

    /**
     * Returns the conflicts that would block moving categories from one class to the other.
     */
    public Vector getChangeCategoryClassConflicts( IDfId oFromClassId, IDfId oToClassId ) throws CiException;

    public boolean resolveChangeCategoryClassConflicts( IDfId oFromClassId, IDfId oToClassId, Vector oCategoryIdList )
        throws CiException;

    /**
     * With fAutoResolveConflicts false, conflicts have to be settled first through
     * resolveChangeCategoryClassConflicts.
     */
    public void changeCategoryClass( IDfId oFromClassId, IDfId oToClassId, boolean fAutoResolveConflicts )
        throws CiException;

    public void setNewCategoryProperties( ICategory oCategory, ITaxonomy oTaxonomy ) throws CiException;

    public void genNewCategoryDefinition( ICategory oCategory, ITaxonomy oTaxonomy, ICategoryClass oClass )
        throws CiException;
}
