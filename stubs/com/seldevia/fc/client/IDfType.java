/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;

/**
 * A type: its name, super type and attribute definitions (inherited ones first).
 */
public interface IDfType
{
   String getName() throws DfException;

   boolean isSubTypeOf(String typeName) throws DfException;

   int getTypeAttrCount() throws DfException;

   IDfAttr getTypeAttr(int index) throws DfException;

   int findTypeAttrIndex(String attrName) throws DfException;
}
