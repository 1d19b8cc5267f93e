/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * Failure of a session manager or service operation (session, transaction).
 */
public class DfServiceException extends DfException
{
   public DfServiceException(String message)
   {
      super(message);
   }

   public DfServiceException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
