/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource input service, written from the project's callers.
 */
package com.seldevia.bi.ris.defs;

/**
 * The resource input service could not process a document.
 */
public class GeneralRisException extends Exception
{
   public GeneralRisException(String message)
   {
      super(message);
   }
}
