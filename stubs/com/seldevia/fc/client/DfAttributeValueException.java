/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A value that an attribute cannot hold.
 */
public class DfAttributeValueException extends DfException
{
   public DfAttributeValueException(String message)
   {
      super(message);
   }
}
