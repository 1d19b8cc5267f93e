/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * Unchecked error after which a component of the engine cannot go on.
 */
public class UnrecoverableEngineError extends RuntimeException
{
   public UnrecoverableEngineError(Throwable cause)
   {
      super(cause);
   }
}
