/*
 * Holds the state of assigning one document to one category: the ids, the loaded document, the
 * category and assignment objects, the current and previous assignment states, and flags for
 * whether the record is new and whether the document and category need saving. Callers fill most
 * fields step by step through setters; only the document id and the current document are fixed at
 * construction.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryAssign;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.IDfId;

public class DocAssignInfo implements IDocAssignInfo {

  public DocAssignInfo(IDfId documentId, IDfId categoryId, String strAssignType) {
    // Delegates with no current document, so getCurrentDocument falls back to whatever setDocument
    // stores.
    this(documentId, null, categoryId, strAssignType);
  }

  public DocAssignInfo(IDfId documentId, IDfSysObject currentDocument,
      IDfId categoryId, String strAssignType) {
    this.mDocumentId = documentId;
    this.mCurrentDocument = currentDocument;
    this.mCategoryId = categoryId;
    this.mstrAssignType = strAssignType;
  }

  public IDfId getDocumentId() {
    return mDocumentId;
  }

  public IDfSysObject getCurrentDocument() {
    // Prefers the document passed at construction and otherwise returns the one set later, which
    // may be null.
    return mCurrentDocument != null ? mCurrentDocument : mDocument;
  }

  public IDfId getCategoryId() {
    return (mCategoryId);
  }

  public void setCategoryId(IDfId oId) {
    mCategoryId = oId;
  }

  public IDfSysObject getDocument() {
    return (mDocument);
  }

  public void setDocument(IDfSysObject oDocument) {
    mDocument = oDocument;
  }

  public ICategory getCategory() {
    return (mCategory);
  }

  public void setCategory(ICategory oCategory) {
    mCategory = oCategory;
  }

  public ICategoryAssign getCategoryAssign() {
    return (mCategoryAssign);
  }

  public void setCategoryAssign(ICategoryAssign oCategoryAssign) {
    mCategoryAssign = oCategoryAssign;
  }

  public IAssignState getCurrentState() {
    return (mCurrentState);
  }

  public void setCurrentState(IAssignState oState) {
    mCurrentState = oState;
  }

  public IAssignState getPrevState() {
    return (mPrevState);
  }

  public void setPrevState(IAssignState oState) {
    mPrevState = oState;
  }

  public boolean getIsNew() {
    return (mfIsNew);
  }

  public void setIsNew(boolean fSet) {
    mfIsNew = fSet;
  }

  public boolean getSaveDocument() {
    return (mfSaveDocument);
  }

  public void setSaveDocument(boolean fSet) {
    mfSaveDocument = fSet;
  }

  public boolean getSaveCategory() {
    return (mfSaveCategory);
  }

  public void setSaveCategory(boolean fSet) {
    mfSaveCategory = fSet;
  }

  public String getAssignType() {
    return (mstrAssignType);
  }

  public void setAssignType(String str) {
    mstrAssignType = str;
  }

  private final IDfId mDocumentId;

  private IDfId mCategoryId;

  private IDfSysObject mDocument;

  private final IDfSysObject mCurrentDocument;

  private ICategory mCategory;

  private ICategoryAssign mCategoryAssign;

  private IAssignState mCurrentState;

  private IAssignState mPrevState;

  private boolean mfIsNew;

  private boolean mfSaveDocument;

  private boolean mfSaveCategory;

  private String mstrAssignType;

  {
    // This block runs before each constructor body, so the category id and assign type given to
    // the constructor replace these defaults. A new record starts marked as new, with both the
    // document save and the category save requested.
    mCategoryId = null;
    mDocument = null;
    mCategory = null;
    mCategoryAssign = null;
    mCurrentState = null;
    mPrevState = null;
    mfIsNew = true;
    mfSaveDocument = true;
    mfSaveCategory = true;
    mstrAssignType = "active";
  }
}
