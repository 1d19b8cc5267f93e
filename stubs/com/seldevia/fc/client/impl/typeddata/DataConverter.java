/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client.impl.typeddata;

import com.seldevia.fc.client.impl.util.IllegalDateValueException;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Conversion of text to typed values, as the repository accepts them in DQL and in set calls.
 */
public final class DataConverter
{
   private static final String[] DATE_FORMATS = {
      "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd", "yyyy/MM/dd HH:mm:ss", "yyyy/MM/dd",
      "MM/dd/yyyy HH:mm:ss", "MM/dd/yyyy", "dd-MMM-yyyy HH:mm:ss", "dd-MMM-yyyy", "dd.MM.yyyy HH:mm:ss", "dd.MM.yyyy" };

   private DataConverter()
   {
   }

   public static Date convertToDate(String text) throws IllegalDateValueException
   {
      if (text != null)
      {
         String value = text.trim();
         for (String format : DATE_FORMATS)
         {
            SimpleDateFormat parser = new SimpleDateFormat(format, java.util.Locale.ENGLISH);
            parser.setLenient(false);
            ParsePosition position = new ParsePosition(0);
            Date date = parser.parse(value, position);
            if (date != null && position.getIndex() == value.length())
               return date;
         }
      }
      throw new IllegalDateValueException("Not a date: " + text);
   }
}
