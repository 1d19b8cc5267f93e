/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource input service, written from the project's callers.
 */
package com.seldevia.bi.ris.textextractors;

/**
 * The text of the submitted document cannot be extracted (not a text file).
 */
public class UnknownFormatException extends Exception
{
   public UnknownFormatException(String message)
   {
      super(message);
   }
}
