/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * Checked error of the resource directory.
 */
public class RdServiceException extends Exception
{
   public RdServiceException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public String message()
   {
      return getMessage();
   }
}
