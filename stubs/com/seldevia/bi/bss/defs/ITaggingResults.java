/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * Cursor over the tagging results of a resource entry (null past the end).
 */
public interface ITaggingResults
{
   ITaggingResultEntry first();

   ITaggingResultEntry next();
}
