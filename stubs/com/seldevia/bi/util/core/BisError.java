/*
 * Stand-in for the engine platform (com.seldevia.bi.*): string and error utilities, written from the project's callers.
 */
package com.seldevia.bi.util.core;

/**
 * Error codes of the engine platform.
 */
public final class BisError
{
   /** a remote call of the engine failed */
   public static final int kiRtiRemoteException = 1;

   private BisError()
   {
   }
}
