/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

/**
 * Checked exception of the repository client.
 */
public class DfException extends Exception
{
   private int m_errorCode;
   private String m_message;

   public DfException(int errorCode)
   {
      m_errorCode = errorCode;
   }

   public DfException(int errorCode, String message)
   {
      super(message);
      m_errorCode = errorCode;
   }

   public DfException(String message)
   {
      super(message);
   }

   public DfException(String message, Throwable cause)
   {
      super(message, cause);
   }

   public DfException(Throwable cause)
   {
      super(cause);
   }

   public int getErrorCode()
   {
      return m_errorCode;
   }

   public void setMessage(String message)
   {
      m_message = message;
   }

   public String getMessage()
   {
      return m_message != null ? m_message : super.getMessage();
   }
}
