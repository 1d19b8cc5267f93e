/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * Receives the events of the event coordinator.
 */
public interface IEventListener
{
   void process(IEvent event);
}
