/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Rows of a query result, read one at a time through the typed-object accessors.
 */
final class DfCollection extends DfTypedObject implements IDfCollection
{
   private final List<HashMap<String, ArrayList<Object>>> m_rows;
   private int m_next;
   private boolean m_closed;

   DfCollection(DfSession session, Layout columns, List<HashMap<String, ArrayList<Object>>> rows)
   {
      m_rows = rows;
      bind(session, columns, null);
   }

   AttrDef attr(String name) throws DfException
   {
      if (m_values == null)
         throw new DfException(m_closed ? "The collection is closed" : "next() was not called on the collection");
      return super.attr(name);
   }

   public boolean next() throws DfException
   {
      if (m_closed || m_next >= m_rows.size())
      {
         m_values = null;
         return false;
      }
      m_values = m_rows.get(m_next++);
      return true;
   }

   public void close() throws DfException
   {
      m_closed = true;
      m_values = null;
   }
}
