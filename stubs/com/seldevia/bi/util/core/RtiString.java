/*
 * Stand-in for the engine platform (com.seldevia.bi.*): string and error utilities, written from the project's callers.
 */
package com.seldevia.bi.util.core;

/**
 * Growable string of the engine platform.
 */
public class RtiString
{
   private final StringBuilder m_text;

   public RtiString(int capacity)
   {
      m_text = new StringBuilder(capacity);
   }

   public RtiString(String text)
   {
      m_text = new StringBuilder(text);
   }

   public RtiString append(String text)
   {
      m_text.append(text);
      return this;
   }

   /** Replaces every occurrence of oldText with newText. */
   public RtiString replace(String oldText, String newText)
   {
      int index = m_text.indexOf(oldText);
      while (index >= 0)
      {
         m_text.replace(index, index + oldText.length(), newText);
         index = m_text.indexOf(oldText, index + newText.length());
      }
      return this;
   }

   public String toString()
   {
      return m_text.toString();
   }
}
