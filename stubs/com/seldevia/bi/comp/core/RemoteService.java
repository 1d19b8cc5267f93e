/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its component host (comp.core), written from the project's callers.
 */
package com.seldevia.bi.comp.core;

import java.rmi.RemoteException;

/**
 * Base of the engine's remote services. A service registers itself with the ObjectBroker (usually in
 * its constructor); the host (ServiceHost) then runs its lifecycle hooks syncInitialize, recovery and
 * asyncInitialize in turn, after which the service is ready: checkIsReady refuses requests until then
 * and after the host has stopped it (deinitialize).
 */
public abstract class RemoteService implements IRemoteObject
{
   private final String m_label;
   private volatile boolean m_fReady;
   private int m_accessMode = kiLocalMode;
   private String m_remObjectName;

   protected RemoteService(String label, int componentId)
   {
      m_label = label;
   }

   public String label()
   {
      return m_label;
   }

   /** First hook: sets up what the service needs locally. */
   protected void syncInitialize()
   {
   }

   /** Second hook: recovers work left by an earlier run. */
   protected void recovery()
   {
   }

   /** Third hook: connects to the engine's services (resource directory, events). */
   protected void asyncInitialize()
   {
   }

   /** Last hook, when the host stops the service. */
   protected void deinitialize()
   {
   }

   protected void checkIsReady() throws RemoteException
   {
      if (!m_fReady)
         throw new RemoteException(m_label + " is not ready");
   }

   final void start()
   {
      syncInitialize();
      recovery();
      asyncInitialize();
      m_fReady = true;
   }

   final void stop()
   {
      m_fReady = false;
      deinitialize();
   }

   public synchronized int accessMode()
   {
      return m_accessMode;
   }

   public void setAccessMode(IRemoteObject other) throws RemoteException
   {
      setAccessMode(other.accessMode());
   }

   public synchronized void setAccessMode(int accessMode)
   {
      m_accessMode = accessMode;
   }

   public void setRemoteMode()
   {
      setAccessMode(kiRemoteMode);
   }

   public synchronized void remObjectName(String name)
   {
      m_remObjectName = name;
   }

   public synchronized String remObjectName()
   {
      return m_remObjectName;
   }
}
