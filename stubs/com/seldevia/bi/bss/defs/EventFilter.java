/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

import java.util.HashSet;
import java.util.Set;

/**
 * The event types a listener receives.
 */
public class EventFilter
{
   private final Set<Integer> m_types = new HashSet<Integer>();

   public EventFilter()
   {
   }

   public void includeEventType(int type)
   {
      m_types.add(type);
   }
}
