/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its component host (comp.core), written from the project's callers.
 */
package com.seldevia.bi.comp.core;

import java.util.Date;

/**
 * Message log of the engine platform: writes to standard error.
 */
public final class MsgLog
{
   private static final MsgLog s_log = new MsgLog();

   private MsgLog()
   {
   }

   public static MsgLog access()
   {
      return s_log;
   }

   public synchronized void errorMessage(String component, String message, Throwable error)
   {
      System.err.println(new Date() + " ERROR [" + component + "] " + (message != null ? message : error.toString()));
      error.printStackTrace(System.err);
   }
}
