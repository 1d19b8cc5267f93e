/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client.qb;

/**
 * A location of a query builder: a folder by id ("DC_FOLDERID") or by path ("DC_PATH"),
 * with or without its subfolders.
 */
public interface IDfQueryLocation
{
   void setLocationType(String type);

   String getLocationType();

   void setObjectId(String id);

   String getObjectId();

   void setPath(String path);

   String getPath();

   void setDescend(boolean descend);

   boolean isDescend();
}
