/*
 * Stand-in for the repository client library (com.seldevia.com.*): written from the project's callers.
 */
package com.seldevia.com;

import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.qb.IDfQueryMgr;
import com.seldevia.fc.common.DfException;

/**
 * Factory of client objects.
 */
public interface IDfClientX
{
   IDfQuery getQuery() throws DfException;

   IDfQueryMgr getQueryMgr() throws DfException;
}
