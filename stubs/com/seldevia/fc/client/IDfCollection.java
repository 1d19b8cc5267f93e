/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * Rows of a query result; the typed-object accessors read the current row.
 */
public interface IDfCollection extends IDfTypedObject
{
   boolean next() throws DfException;

   void close() throws DfException;
}
