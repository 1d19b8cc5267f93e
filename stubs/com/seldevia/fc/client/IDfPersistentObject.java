/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * An object stored in a docbase.
 */
public interface IDfPersistentObject extends IDfTypedObject
{
   IDfType getType() throws DfException;

   boolean isNew() throws DfException;

   void save() throws DfException;

   void destroy() throws DfException;
}
