/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client.impl.typeddata;

import com.seldevia.fc.common.DfException;

/**
 * A string value longer than the attribute's declared length.
 */
public class ValueLengthException extends DfException
{
   public ValueLengthException(String message)
   {
      super(message);
   }
}
