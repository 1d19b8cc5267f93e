/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Ordered attribute definitions with a lookup by (lower-case) name.
 */
final class Layout implements Serializable
{
   private static final long serialVersionUID = 1L;

   final ArrayList<AttrDef> list = new ArrayList<AttrDef>();
   private final HashMap<String, Integer> m_index = new HashMap<String, Integer>();

   Layout()
   {
   }

   Layout(List<AttrDef> attrs)
   {
      for (AttrDef attr : attrs)
         add(attr);
   }

   void add(AttrDef attr)
   {
      m_index.put(attr.name.toLowerCase(), list.size());
      list.add(attr);
   }

   int indexOf(String name)
   {
      Integer i = name == null ? null : m_index.get(name.toLowerCase());
      return i == null ? -1 : i;
   }

   AttrDef get(String name)
   {
      int i = indexOf(name);
      return i < 0 ? null : list.get(i);
   }
}
