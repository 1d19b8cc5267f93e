/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

import java.text.ParseException;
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

   public DfTime(String text)
   {
      Date date = null;
      if (text != null && text.trim().length() > 0 && !text.trim().equalsIgnoreCase("nulldate"))
      {
         try
         {
            date = new SimpleDateFormat(FORMAT).parse(text.trim());
         }
         catch (ParseException e)
         {
            throw new IllegalArgumentException("Not a time: " + text);
         }
      }
      m_date = date;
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
