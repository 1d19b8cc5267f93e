/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

/**
 * Everything a docbase holds apart from content files: types, objects (attribute values by name),
 * registered tables and the id counter.
 */
final class State implements Serializable
{
   private static final long serialVersionUID = 1L;

   final LinkedHashMap<String, TypeDef> types = new LinkedHashMap<String, TypeDef>();
   final LinkedHashMap<String, HashMap<String, ArrayList<Object>>> objects =
         new LinkedHashMap<String, HashMap<String, ArrayList<Object>>>();
   final LinkedHashMap<String, Table> tables = new LinkedHashMap<String, Table>();
   String owner;
   int docbaseId;
   /** Tells this docbase apart from an earlier one of the same name. */
   long instance;
   long nextId = 1;

   /** One registered table (by its name without owner): its columns and rows. */
   static final class Table implements Serializable
   {
      private static final long serialVersionUID = 1L;

      final Layout columns = new Layout();
      final ArrayList<Object[]> rows = new ArrayList<Object[]>();
   }

   TypeDef type(String name)
   {
      return name == null ? null : types.get(name.toLowerCase());
   }

   boolean isSubTypeOf(String typeName, String ancestor)
   {
      TypeDef type = type(typeName);
      while (type != null)
      {
         if (type.name.equalsIgnoreCase(ancestor))
            return true;
         type = type(type.superName);
      }
      return false;
   }

   static String str(HashMap<String, ArrayList<Object>> rec, String attr)
   {
      ArrayList<Object> list = rec.get(attr);
      return list == null || list.isEmpty() || list.get(0) == null ? "" : Values.toStr(list.get(0));
   }

   static ArrayList<Object> list(HashMap<String, ArrayList<Object>> rec, String attr)
   {
      ArrayList<Object> list = rec.get(attr);
      return list == null ? new ArrayList<Object>() : list;
   }
}
