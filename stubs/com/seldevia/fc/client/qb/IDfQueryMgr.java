/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client.qb;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;

/**
 * Query builder: an object type, display attributes, condition lines and locations, kept in a
 * plain file (save/open) and turned into DQL (getDQL).
 */
public interface IDfQueryMgr
{
   void initialize(IDfSession session) throws DfException;

   boolean open(String fileName) throws DfException;

   boolean save(String fileName) throws DfException;

   String getDQL() throws DfException;

   void removeAll();

   void removeAllLocations();

   void removeAllDisplayAttrs();

   void removeAllSortAttrs();

   /** Adds a display attribute at the position (-1 = last) with its display width. */
   void insertDisplayAttr(int position, String attr, int width);

   /** Sets the object type; 0 when the type exists in the docbase of the session, else -1. */
   int setObjectType(String type);

   String getObjectType();

   /** Adds a condition line to the group at the position (-1 = last), joined by logicOp (0 and, 1 or). */
   IDfAttrLine insertAttrLine(int groupId, int position, int logicOp);

   int getAttrLineCount();

   /** The index-th condition line among those of the groups from firstGroup on. */
   IDfAttrLine getAttrLine(int index, int firstGroup);

   /** Adds a location at the position (-1 = last). */
   IDfQueryLocation insertLocation(int position);

   int getLocationCount();

   IDfQueryLocation getLocation(int index);
}
