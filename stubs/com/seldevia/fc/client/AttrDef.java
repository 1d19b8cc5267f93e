/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * Definition of an attribute of a type, or of a column of a query result or registered table.
 * String lengths count UTF-8 bytes, as a database column does.
 */
final class AttrDef implements IDfAttr, Serializable
{
   private static final long serialVersionUID = 1L;

   final String name;
   final int dataType;
   final boolean repeating;
   final int length;

   AttrDef(String name, int dataType, boolean repeating, int length)
   {
      this.name = name;
      this.dataType = dataType;
      this.repeating = repeating;
      this.length = length;
   }

   public String getName()
   {
      return name;
   }

   public int getDataType()
   {
      return dataType;
   }

   public boolean isRepeating()
   {
      return repeating;
   }

   public int getAllowedLength(String value)
   {
      if (value == null)
         return 0;
      if (dataType != DM_STRING || length <= 0)
         return value.length();
      int bytes = 0;
      int i = 0;
      while (i < value.length())
      {
         int cp = value.codePointAt(i);
         int size = new String(Character.toChars(cp)).getBytes(StandardCharsets.UTF_8).length;
         if (bytes + size > length)
            break;
         bytes += size;
         i += Character.charCount(cp);
      }
      return i;
   }

   /**
    * Data type from its name in the types file (string(n), integer, ...) or in REGISTER TABLE
    * (CHAR(n), INT, ...), without the length: CHAR/STRING, INT/INTEGER, ID, BOOLEAN, TIME, DOUBLE.
    */
   static int dataTypeOf(String dqlType)
   {
      String t = dqlType.toUpperCase();
      if (t.equals("CHAR") || t.equals("STRING"))
         return DM_STRING;
      if (t.equals("INT") || t.equals("INTEGER"))
         return DM_INTEGER;
      if (t.equals("ID"))
         return DM_ID;
      if (t.equals("BOOLEAN"))
         return DM_BOOLEAN;
      if (t.equals("TIME"))
         return DM_TIME;
      if (t.equals("DOUBLE"))
         return DM_DOUBLE;
      return -1;
   }

   public String toString()
   {
      return name;
   }
}
