/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * A named relation between a parent and a child object.
 */
public interface IDfRelation extends IDfPersistentObject
{
   void setRelationName(String name) throws DfException;

   void setParentId(IDfId parentId) throws DfException;

   void setChildId(IDfId childId) throws DfException;

   void setPermanentLink(boolean permanent) throws DfException;
}
