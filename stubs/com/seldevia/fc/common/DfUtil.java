/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

/**
 * Static helpers.
 */
public final class DfUtil
{
   private DfUtil()
   {
   }

   /** A DQL string literal: quoted, with single quotes doubled. */
   public static String toQuotedString(String value)
   {
      return "'" + (value == null ? "" : value.replace("'", "''")) + "'";
   }
}
