/*
 * Stand-in for the repository client library (com.seldevia.com.*): written from the project's callers.
 */
package com.seldevia.com;

import com.seldevia.fc.client.DfQuery;
import com.seldevia.fc.client.IDfQuery;
import com.seldevia.fc.client.qb.DfQueryMgr;
import com.seldevia.fc.client.qb.IDfQueryMgr;
import com.seldevia.fc.common.DfException;

/**
 * Factory of client objects.
 */
public class DfClientX implements IDfClientX
{
   public IDfQuery getQuery() throws DfException
   {
      return new DfQuery();
   }

   public IDfQueryMgr getQueryMgr() throws DfException
   {
      return new DfQueryMgr();
   }
}
