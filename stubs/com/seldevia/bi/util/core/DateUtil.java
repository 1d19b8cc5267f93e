/*
 * Stand-in for the engine platform (com.seldevia.bi.*): string and error utilities, written from the project's callers.
 */
package com.seldevia.bi.util.core;

import java.text.DateFormat;
import java.util.Date;

/**
 * Dates of the engine platform: a "PC date" is a count of seconds since 1970-01-01 UTC.
 */
public final class DateUtil
{
   private DateUtil()
   {
   }

   /** The PC date as short date and medium time of the default locale. */
   public static String format(int pcDate)
   {
      return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM).format(new Date(pcDate * 1000L));
   }
}
