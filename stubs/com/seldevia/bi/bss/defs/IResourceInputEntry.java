/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * A document submitted to the engine: its properties and its tagging results.
 */
public interface IResourceInputEntry
{
   IResourcePropertySet properties();

   ITaggingResults taggingResults();
}
