/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * Cursor over the properties of a resource entry (null past the end).
 */
public interface IResourcePropertySet
{
   IResourceProperty first();

   IResourceProperty next();
}
