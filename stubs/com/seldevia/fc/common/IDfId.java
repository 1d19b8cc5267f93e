/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

/**
 * Object id: 16 hex digits, the first two of which tag the base type of the object.
 */
public interface IDfId
{
   String getId();

   boolean isNull();

   boolean isObjectId();

   int getTypePart();

   int compareTo(IDfId other);
}
