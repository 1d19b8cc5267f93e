/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A folder or cabinet.
 */
public interface IDfFolder extends IDfSysObject
{
   int getFolderPathCount() throws DfException;

   String getFolderPath(int index) throws DfException;
}
