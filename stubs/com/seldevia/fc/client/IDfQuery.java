/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A DQL statement to run on a session.
 */
public interface IDfQuery
{
   int DF_READ_QUERY = 0;
   int DF_EXEC_QUERY = 3;

   void setDQL(String dql);

   IDfCollection execute(IDfSession session, int queryType) throws DfException;
}
