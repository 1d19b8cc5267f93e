/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * An event of the engine platform: a type and named values.
 */
public interface IEvent
{
   int type();

   /** The first value under the tag, or null. */
   Object getFirst(String tag);

   /** The values under the tag, or null. */
   Object get(String tag);
}
