/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

/**
 * Attribute definition of a type or a query result column.
 */
public interface IDfAttr
{
   int DM_BOOLEAN = 0;
   int DM_INTEGER = 1;
   int DM_STRING = 2;
   int DM_ID = 3;
   int DM_TIME = 4;
   int DM_DOUBLE = 5;

   String getName();

   int getDataType();

   boolean isRepeating();

   /** Number of leading characters of the value that fit in the attribute. */
   int getAllowedLength(String value);
}
