/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.Enumeration;

/**
 * Attribute values of an object or of a query result row.
 */
public interface IDfTypedObject
{
   IDfSession getSession() throws DfException;

   IDfId getObjectId() throws DfException;

   boolean hasAttr(String attrName) throws DfException;

   int getAttrCount() throws DfException;

   IDfAttr getAttr(int index) throws DfException;

   int findAttrIndex(String attrName) throws DfException;

   Enumeration enumAttrs() throws DfException;

   boolean isAttrRepeating(String attrName) throws DfException;

   int getValueCount(String attrName) throws DfException;

   String getString(String attrName) throws DfException;

   int getInt(String attrName) throws DfException;

   boolean getBoolean(String attrName) throws DfException;

   IDfId getId(String attrName) throws DfException;

   IDfTime getTime(String attrName) throws DfException;

   void setString(String attrName, String value) throws DfException;

   void setInt(String attrName, int value) throws DfException;

   void setBoolean(String attrName, boolean value) throws DfException;

   void setId(String attrName, IDfId value) throws DfException;

   void setTime(String attrName, IDfTime value) throws DfException;

   String getRepeatingString(String attrName, int index) throws DfException;

   int getRepeatingInt(String attrName, int index) throws DfException;

   boolean getRepeatingBoolean(String attrName, int index) throws DfException;

   double getRepeatingDouble(String attrName, int index) throws DfException;

   IDfId getRepeatingId(String attrName, int index) throws DfException;

   IDfTime getRepeatingTime(String attrName, int index) throws DfException;

   void setRepeatingString(String attrName, int index, String value) throws DfException;

   void setRepeatingInt(String attrName, int index, int value) throws DfException;

   void setRepeatingBoolean(String attrName, int index, boolean value) throws DfException;

   void setRepeatingDouble(String attrName, int index, double value) throws DfException;

   void setRepeatingId(String attrName, int index, IDfId value) throws DfException;

   void setRepeatingTime(String attrName, int index, IDfTime value) throws DfException;

   void appendString(String attrName, String value) throws DfException;

   void appendInt(String attrName, int value) throws DfException;

   void appendId(String attrName, IDfId value) throws DfException;

   void appendTime(String attrName, IDfTime value) throws DfException;

   void insertString(String attrName, int index, String value) throws DfException;

   int findString(String attrName, String value) throws DfException;

   void remove(String attrName, int index) throws DfException;

   void removeAll(String attrName) throws DfException;
}
