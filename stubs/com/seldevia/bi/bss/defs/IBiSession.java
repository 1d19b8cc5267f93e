/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * A session with the engine platform's services.
 */
public interface IBiSession
{
}
