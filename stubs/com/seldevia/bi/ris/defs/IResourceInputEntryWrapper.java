/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource input service, written from the project's callers.
 */
package com.seldevia.bi.ris.defs;

import com.seldevia.bi.bss.defs.IResourceInputEntry;

/**
 * A submitted document's catalog entry with the action the engine took on it (0: none needed).
 */
public interface IResourceInputEntryWrapper
{
   int kiActionInsert = 1;

   int getAction();

   IResourceInputEntry getEntry();
}
