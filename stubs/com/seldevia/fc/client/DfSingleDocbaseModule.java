/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * Base of a module bound to one docbase, created by IDfClient.newModule.
 */
public class DfSingleDocbaseModule implements IDfModule
{
   private String m_docbase;
   private IDfSessionManager m_sessionManager;

   public DfSingleDocbaseModule()
   {
   }

   void bind(String docbase, IDfSessionManager sessionManager)
   {
      m_docbase = docbase;
      m_sessionManager = sessionManager;
   }

   public String getDocbaseName()
   {
      return m_docbase;
   }

   public IDfSessionManager getSessionManager()
   {
      return m_sessionManager;
   }

   public IDfSession getSession() throws DfException
   {
      return m_sessionManager.getSession(m_docbase);
   }

   public void releaseSession(IDfSession session)
   {
      m_sessionManager.release(session);
   }
}
