/*
 * Declares getter and setter pairs for one document-to-category assignment record, implemented by
 * DocAssignInfo: the ids, the loaded objects, the current and previous states, the new and save
 * flags, and the assignment type.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryAssign;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.IDfId;

public interface IDocAssignInfo
{
    /**
     * The implementation stores whatever a setter receives without checking it.
     */
    public IDfId getDocumentId();
    public void setDocumentId(IDfId documentId);
    
    public IDfId getCategoryId();
    public void setCategoryId(IDfId categoryId);
    
    public IDfSysObject getDocument();
    public void setDocument(IDfSysObject document);
    
    public ICategory getCategory();
    public void setCategory(ICategory category);
    
    public ICategoryAssign getCategoryAssign();
    public void setCategoryAssign(ICategoryAssign categoryAssign);
    
    public IAssignState getCurrentState();
    public void setCurrentState(IAssignState currentState);
    
    public IAssignState getPrevState();
    public void setPrevState(IAssignState prevState);
    
    public boolean getIsNew();
    public void setIsNew(boolean fIsNew);
    
    public boolean getSaveDocument();
    public void setSaveDocument(boolean fSaveDocument);

    public boolean getSaveCategory();
    public void setSaveCategory(boolean fSaveCategory);
    
    public String getAssignType();
    public void setAssignType(String strAssignType);
}
