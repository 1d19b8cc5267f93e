/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its event coordinator, written from the project's callers.
 */
package com.seldevia.bi.services.coordination;

import com.seldevia.bi.bss.defs.EventFilter;
import com.seldevia.bi.bss.defs.IEventListener;

import java.rmi.RemoteException;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Event bus of the engine: holds the listeners with the event types each one receives. (This
 * stand-in's resource directory is a file that does not change while read, so it sends no events.)
 */
public final class EventCoordinator
{
   private static final EventCoordinator s_coordinator = new EventCoordinator();

   private final Map<IEventListener, EventFilter> m_listeners = new LinkedHashMap<IEventListener, EventFilter>();

   private EventCoordinator()
   {
   }

   public static EventCoordinator access()
   {
      return s_coordinator;
   }

   public synchronized void registerListener(IEventListener listener, EventFilter filter) throws RemoteException
   {
      m_listeners.put(listener, filter);
   }

   public synchronized void unRegisterListener(IEventListener listener)
   {
      m_listeners.remove(listener);
   }
}
