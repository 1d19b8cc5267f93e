/*
 * Holds the state of one document-to-category assignment while it is processed: the two ids, the
 * loaded document, category and assignment objects, the current and previous assignment states,
 * and flags that say whether the assignment is new and whether the document and category need
 * saving. Each member is a plain getter or setter with no checks, so any value, null included, is
 * stored as given.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryAssign;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.IDfId;

public class DocAssignInfo implements IDocAssignInfo
{

    private IDfId                 mDocumentId     = null;
    private IDfId                 mCategoryId     = null;
    private IDfSysObject          mDocument       = null;
    private ICategory             mCategory       = null;
    private ICategoryAssign       mCategoryAssign = null;

    /**
     * Both states start null and change only through their setters.
     */
    private IAssignState          mCurrentState   = null;
    private IAssignState          mPrevState      = null;
    
    /**
     * All three flags start true, so a new object counts as a new assignment whose document and
     * category are both to be saved until a setter says otherwise.
     */
    private boolean               mfIsNew         = true;
    private boolean               mfSaveDocument  = true;
    private boolean               mfSaveCategory  = true;
    /**
     * The constructor always replaces this initializer with its argument, even when that argument
     * is null.
     */
    private String                mstrAssignType  = "active";

    /**
     * Only the ids and the assignment type are set here; the loaded objects and the states stay
     * null until their setters are called.
     */
    public DocAssignInfo(IDfId documentId, IDfId categoryId, String assignType)
    {
        super();
        mDocumentId = documentId;
        mCategoryId = categoryId;
        mstrAssignType = assignType;
    }

    public IDfId getDocumentId()
    {
        return mDocumentId;
    }

    public void setDocumentId(IDfId documentId)
    {
        this.mDocumentId = documentId;
    }

    public IDfId getCategoryId()
    {
        return mCategoryId;
    }

    public void setCategoryId(IDfId categoryId)
    {
        this.mCategoryId = categoryId;
    }

    public IDfSysObject getDocument()
    {
        return mDocument;
    }

    public void setDocument(IDfSysObject document)
    {
        this.mDocument = document;
    }

    public ICategory getCategory()
    {
        return mCategory;
    }

    public void setCategory(ICategory category)
    {
        this.mCategory = category;
    }

    public ICategoryAssign getCategoryAssign()
    {
        return mCategoryAssign;
    }

    public void setCategoryAssign(ICategoryAssign categoryAssign)
    {
        this.mCategoryAssign = categoryAssign;
    }

    public IAssignState getCurrentState()
    {
        return mCurrentState;
    }

    public void setCurrentState(IAssignState currentState)
    {
        this.mCurrentState = currentState;
    }

    public IAssignState getPrevState()
    {
        return mPrevState;
    }

    public void setPrevState(IAssignState prevState)
    {
        this.mPrevState = prevState;
    }

    public boolean getIsNew()
    {
        return mfIsNew;
    }

    public void setIsNew(boolean isNew)
    {
        this.mfIsNew = isNew;
    }

    public boolean getSaveDocument()
    {
        return mfSaveDocument;
    }

    public void setSaveDocument(boolean saveDocument)
    {
        this.mfSaveDocument = saveDocument;
    }

    public boolean getSaveCategory()
    {
        return mfSaveCategory;
    }

    public void setSaveCategory(boolean saveCategory)
    {
        this.mfSaveCategory = saveCategory;
    }

    public String getAssignType()
    {
        return mstrAssignType;
    }
    
    public void setAssignType(String assignType)
    {
        mstrAssignType = assignType;
    }

}
