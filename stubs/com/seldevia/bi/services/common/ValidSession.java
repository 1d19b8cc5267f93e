/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its session with the engine's services, written from the project's callers.
 */
package com.seldevia.bi.services.common;

import com.seldevia.bi.bss.defs.IBiSession;

/**
 * A session of a component of the engine itself, valid for all of the engine's services.
 */
public class ValidSession implements IBiSession
{
   public ValidSession()
   {
   }
}
