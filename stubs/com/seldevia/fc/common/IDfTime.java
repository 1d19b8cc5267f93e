/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

import java.util.Date;

/**
 * Time value; the null date has no Date.
 */
public interface IDfTime
{
   Date getDate();

   boolean isNullDate();
}
