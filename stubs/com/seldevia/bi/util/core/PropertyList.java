/*
 * Stand-in for the engine platform (com.seldevia.bi.*): string and error utilities, written from the project's callers.
 */
package com.seldevia.bi.util.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Named string values in the order they are put; a name may be put several times (repeating values).
 */
public class PropertyList
{
   private final Map<String, List<String>> m_values = new LinkedHashMap<String, List<String>>();

   public PropertyList()
   {
   }

   public void put(String name, String value)
   {
      m_values.computeIfAbsent(name, k -> new ArrayList<String>()).add(value);
   }

   /** The values put under the name, in order; empty if none. */
   public List<String> values(String name)
   {
      List<String> values = m_values.get(name);
      return values == null ? Collections.<String>emptyList() : Collections.unmodifiableList(values);
   }
}
