/*
 * Stand-in for the engine platform (com.seldevia.bi.*): string and error utilities, written from the project's callers.
 */
package com.seldevia.bi.util.core;

/**
 * Unchecked error of the engine platform, with an optional error code.
 */
public class GeneralError extends RuntimeException
{
   private int m_code;

   public GeneralError(String message)
   {
      super(message);
   }

   public GeneralError(Throwable cause)
   {
      super(cause);
   }

   public void code(int code)
   {
      m_code = code;
   }
}
