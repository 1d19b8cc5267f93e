/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client.impl.util;

/**
 * Text that is not a date.
 */
public class IllegalDateValueException extends Exception
{
   public IllegalDateValueException(String message)
   {
      super(message);
   }
}
