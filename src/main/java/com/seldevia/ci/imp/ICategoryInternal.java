/*
 * Extends the category interface with safeDeleteCategory, taking a category table and destination
 * folder id, and getAddParents returning a Vector.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ICategory;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.util.Hashtable;
import java.util.Vector;

public interface ICategoryInternal extends ICategory
{
  void safeDeleteCategory(Hashtable oCategories, IDfId oDestFolderId)
      throws DfException;


  Vector getAddParents();
}
