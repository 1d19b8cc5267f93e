/*
 * Stand-in for the engine platform (com.seldevia.bi.*): string and error utilities, written from the project's callers.
 */
package com.seldevia.bi.util.core;

import java.util.Vector;

/**
 * Vector of strings with a cursor (first, next; null past the end).
 */
public class RtiStringVectorImp extends Vector<String>
{
   private int m_cursor = -1;

   public Object first()
   {
      m_cursor = -1;
      return next();
   }

   public Object next()
   {
      m_cursor++;
      return m_cursor < size() ? elementAt(m_cursor) : null;
   }
}
