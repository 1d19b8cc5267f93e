/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A DQL statement; execute runs it on a session (the query type does not change what runs).
 */
public class DfQuery implements IDfQuery
{
   private String m_dql;

   public DfQuery()
   {
   }

   public DfQuery(String dql)
   {
      m_dql = dql;
   }

   public void setDQL(String dql)
   {
      m_dql = dql;
   }

   public IDfCollection execute(IDfSession session, int queryType) throws DfException
   {
      if (m_dql == null || m_dql.trim().length() == 0)
         throw new DfException("No DQL statement to execute");
      if (!(session instanceof DfSession))
         throw new DfException("Not a session of this client: " + session);
      return Dql.execute((DfSession) session, m_dql);
   }
}
