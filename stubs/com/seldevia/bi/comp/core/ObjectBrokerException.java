/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its component host (comp.core), written from the project's callers.
 */
package com.seldevia.bi.comp.core;

/**
 * Checked error of the object broker.
 */
public class ObjectBrokerException extends Exception
{
   public ObjectBrokerException(String message, Throwable cause)
   {
      super(message, cause);
   }
}
