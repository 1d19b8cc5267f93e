/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

import com.seldevia.fc.client.impl.typeddata.DataConverter;
import com.seldevia.fc.client.impl.util.IllegalDateValueException;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Time value: new DfTime() is now, "nulldate" (or null) is the null date.
 */
public class DfTime implements IDfTime
{
   private static final String FORMAT = "yyyy-MM-dd HH:mm:ss";

   private final Date m_date;

   public DfTime()
   {
      m_date = new Date();
   }

   public DfTime(Date date)
   {
      m_date = date == null ? null : new Date(date.getTime());
   }

   /** The time of the text as the repository reads dates (DataConverter); "nulldate" or no text is the null date. */
   public DfTime(String text)
   {
      String value = text == null ? "" : text.trim();
      try
      {
         m_date = value.length() == 0 || value.equalsIgnoreCase("nulldate") ? null : DataConverter.convertToDate(value);
      }
      catch (IllegalDateValueException e)
      {
         throw new IllegalArgumentException(e.getMessage());
      }
   }

   public Date getDate()
   {
      return m_date == null ? null : new Date(m_date.getTime());
   }

   public boolean isNullDate()
   {
      return m_date == null;
   }

   public boolean equals(Object other)
   {
      if (!(other instanceof IDfTime))
         return false;
      Date date = ((IDfTime) other).getDate();
      return m_date == null ? date == null : m_date.equals(date);
   }

   public int hashCode()
   {
      return m_date == null ? 0 : m_date.hashCode();
   }

   public String toString()
   {
      return m_date == null ? "nulldate" : new SimpleDateFormat(FORMAT).format(m_date);
   }
}
