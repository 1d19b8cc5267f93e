/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

/**
 * Base of a service created by IDfClient.newService, which sets its session manager.
 */
public abstract class DfService implements IDfService
{
   private IDfSessionManager m_sessionManager;

   public DfService()
   {
   }

   void setSessionManager(IDfSessionManager sessionManager)
   {
      m_sessionManager = sessionManager;
   }

   public IDfSessionManager getSessionManager()
   {
      return m_sessionManager;
   }

   /** Called when the service is no longer used. */
   public void cleanupResources() throws DfServiceException
   {
      m_sessionManager = null;
   }
}
