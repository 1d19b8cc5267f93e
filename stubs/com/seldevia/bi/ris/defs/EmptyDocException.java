/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource input service, written from the project's callers.
 */
package com.seldevia.bi.ris.defs;

/**
 * The submitted document has no text.
 */
public class EmptyDocException extends Exception
{
   public EmptyDocException(String message)
   {
      super(message);
   }
}
