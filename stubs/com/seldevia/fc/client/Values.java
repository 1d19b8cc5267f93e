/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.client.impl.typeddata.ValueLengthException;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.nio.charset.StandardCharsets;
import java.util.Date;

/**
 * Stored form of values (String, Integer, Boolean, Double, id text, Long time or null for the null
 * date) and conversions between data types.
 */
final class Values
{
   private Values()
   {
   }

   static Object defaultValue(int dataType)
   {
      switch (dataType)
      {
         case IDfAttr.DM_BOOLEAN:
            return Boolean.FALSE;
         case IDfAttr.DM_INTEGER:
            return Integer.valueOf(0);
         case IDfAttr.DM_DOUBLE:
            return Double.valueOf(0);
         case IDfAttr.DM_ID:
            return DfId.NULL_ID;
         case IDfAttr.DM_TIME:
            return null;
         default:
            return "";
      }
   }

   /** Converts a value given by a caller (or a DQL literal) to the stored form of the attribute. */
   static Object convert(AttrDef attr, Object value) throws DfException
   {
      Object result;
      try
      {
         result = convert(attr.dataType, value);
      }
      catch (RuntimeException e)
      {
         throw new DfAttributeValueException("Value '" + value + "' is not valid for attribute " + attr.name);
      }
      if (attr.dataType == IDfAttr.DM_STRING && attr.length > 0
            && ((String) result).getBytes(StandardCharsets.UTF_8).length > attr.length)
         throw new ValueLengthException("Value '" + result + "' is longer than the " + attr.length
               + " characters of attribute " + attr.name);
      return result;
   }

   static Object convert(int dataType, Object value)
   {
      switch (dataType)
      {
         case IDfAttr.DM_BOOLEAN:
            return toBoolean(value);
         case IDfAttr.DM_INTEGER:
            return toInt(value);
         case IDfAttr.DM_DOUBLE:
            return toDouble(value);
         case IDfAttr.DM_ID:
            return toId(value).getId();
         case IDfAttr.DM_TIME:
         {
            Date date = toTime(value).getDate();
            return date == null ? null : Long.valueOf(date.getTime());
         }
         default:
            return toStr(value);
      }
   }

   static String toStr(Object value)
   {
      if (value == null)
         return "";
      if (value instanceof Long)
         return new DfTime(new Date((Long) value)).toString();
      if (value instanceof IDfId)
         return ((IDfId) value).getId();
      if (value instanceof Double && ((Double) value) == Math.rint((Double) value) && !((Double) value).isInfinite())
         return String.valueOf(((Double) value).longValue());
      return value.toString();
   }

   static int toInt(Object value)
   {
      if (value == null)
         return 0;
      if (value instanceof Boolean)
         return ((Boolean) value) ? 1 : 0;
      if (value instanceof Number)
         return ((Number) value).intValue();
      String text = value.toString().trim();
      if (text.length() == 0)
         return 0;
      if (text.equalsIgnoreCase("T") || text.equalsIgnoreCase("true"))
         return 1;
      if (text.equalsIgnoreCase("F") || text.equalsIgnoreCase("false"))
         return 0;
      return (int) Double.parseDouble(text);
   }

   static double toDouble(Object value)
   {
      if (value == null)
         return 0;
      if (value instanceof Boolean)
         return ((Boolean) value) ? 1 : 0;
      if (value instanceof Number)
         return ((Number) value).doubleValue();
      String text = value.toString().trim();
      return text.length() == 0 ? 0 : Double.parseDouble(text);
   }

   static boolean toBoolean(Object value)
   {
      if (value == null)
         return false;
      if (value instanceof Boolean)
         return (Boolean) value;
      if (value instanceof Number)
         return ((Number) value).doubleValue() != 0;
      String text = value.toString().trim();
      if (text.equalsIgnoreCase("T") || text.equalsIgnoreCase("true") || text.equalsIgnoreCase("yes") || text.equals("1"))
         return true;
      if (text.length() == 0 || text.equalsIgnoreCase("F") || text.equalsIgnoreCase("false") || text.equalsIgnoreCase("no")
            || text.equals("0"))
         return false;
      throw new IllegalArgumentException("Not a boolean: " + text);
   }

   static IDfId toId(Object value)
   {
      if (value == null)
         return new DfId(DfId.NULL_ID);
      if (value instanceof IDfId)
         return new DfId(((IDfId) value).getId());
      String text = value.toString().trim();
      if (text.length() == 0)
         return new DfId(DfId.NULL_ID);
      if (!text.matches("[0-9a-fA-F]{16}"))
         throw new IllegalArgumentException("Not an id: " + text);
      return new DfId(text.toLowerCase());
   }

   static IDfTime toTime(Object value)
   {
      if (value == null)
         return new DfTime((Date) null);
      if (value instanceof IDfTime)
         return new DfTime(((IDfTime) value).getDate());
      if (value instanceof Long)
         return new DfTime(new Date((Long) value));
      return new DfTime(value.toString());
   }

   /** Compares two stored values of any type: numbers numerically, the rest as text. */
   static int compare(Object a, Object b)
   {
      if (a instanceof Boolean)
         a = ((Boolean) a) ? 1 : 0;
      if (b instanceof Boolean)
         b = ((Boolean) b) ? 1 : 0;
      if (a instanceof Number && b instanceof Number)
         return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
      if (a instanceof Number && b instanceof String)
      {
         try
         {
            return Double.compare(((Number) a).doubleValue(), toDouble(b));
         }
         catch (NumberFormatException e)
         {
            // compared as text below
         }
      }
      if (b instanceof Number && a instanceof String)
         return -compare(b, a);
      if (a == null || b == null)
         return a == null ? (b == null ? 0 : -1) : 1;
      return toStr(a).compareTo(toStr(b));
   }
}
