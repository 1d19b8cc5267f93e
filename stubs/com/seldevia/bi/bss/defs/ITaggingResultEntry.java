/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * A tagging result: the id of a tagging entry of the resource directory.
 */
public interface ITaggingResultEntry
{
   int id();
}
