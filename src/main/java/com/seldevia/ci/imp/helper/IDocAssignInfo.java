/*
 * Contract for a document-to-category assignment record, covering the document id and objects, the
 * category id and objects, the current and previous states, flags for newness and saving, and an
 * assignment type. Every property can be read, and all but the document id and the current
 * document can also be set.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICategoryAssign;
import com.seldevia.fc.client.IDfSysObject;
import com.seldevia.fc.common.IDfId;

public interface IDocAssignInfo {

  IDfId getDocumentId();

  IDfSysObject getCurrentDocument();

  IDfId getCategoryId();

  void setCategoryId(IDfId categoryId);

  IDfSysObject getDocument();

  void setDocument(IDfSysObject document);

  ICategory getCategory();

  void setCategory(ICategory category);

  ICategoryAssign getCategoryAssign();

  void setCategoryAssign(ICategoryAssign categoryAssign);

  IAssignState getCurrentState();

  void setCurrentState(IAssignState state);

  IAssignState getPrevState();

  void setPrevState(IAssignState state);

  boolean getIsNew();

  void setIsNew(boolean isNew);

  boolean getSaveDocument();

  void setSaveDocument(boolean saveDocument);

  boolean getSaveCategory();

  void setSaveCategory(boolean saveCategory);

  String getAssignType();

  void setAssignType(String assignType);

}
