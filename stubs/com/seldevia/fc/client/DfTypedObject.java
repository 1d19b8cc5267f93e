/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.function.Function;

/**
 * Attribute values held in memory: single attributes hold exactly one value, repeating ones a list.
 */
public class DfTypedObject implements IDfTypedObject
{
   Layout m_layout;
   HashMap<String, ArrayList<Object>> m_values;
   DfSession m_session;

   public DfTypedObject()
   {
   }

   void bind(DfSession session, Layout layout, HashMap<String, ArrayList<Object>> values)
   {
      m_session = session;
      m_layout = layout;
      m_values = values;
   }

   AttrDef attr(String name) throws DfException
   {
      AttrDef attr = m_layout == null ? null : m_layout.get(name);
      if (attr == null)
         throw new DfException("Attribute '" + name + "' does not exist" + describe());
      return attr;
   }

   String describe()
   {
      return "";
   }

   ArrayList<Object> values(AttrDef attr)
   {
      ArrayList<Object> list = m_values.get(attr.name);
      if (list == null)
      {
         list = new ArrayList<Object>();
         if (!attr.repeating)
            list.add(Values.defaultValue(attr.dataType));
         m_values.put(attr.name, list);
      }
      return list;
   }

   Object value(String name, int index) throws DfException
   {
      AttrDef attr = attr(name);
      ArrayList<Object> list = values(attr);
      if (index < list.size())
         return list.get(index);
      if (index == 0)
         return Values.defaultValue(attr.dataType);
      throw new DfException("Index " + index + " is out of range for attribute " + name + " (" + list.size() + " values)");
   }

   void put(String name, int index, Object value) throws DfException
   {
      AttrDef attr = attr(name);
      Object stored = Values.convert(attr, value);
      ArrayList<Object> list = values(attr);
      if (!attr.repeating && index != 0)
         throw new DfException("Attribute " + name + " is not repeating");
      if (index < 0 || index > list.size())
         throw new DfException("Index " + index + " is out of range for attribute " + name);
      if (index == list.size())
         list.add(stored);
      else
         list.set(index, stored);
   }

   public IDfSession getSession() throws DfException
   {
      return m_session;
   }

   public IDfId getObjectId() throws DfException
   {
      return getId("r_object_id");
   }

   public boolean hasAttr(String attrName) throws DfException
   {
      return m_layout != null && m_layout.indexOf(attrName) >= 0;
   }

   public int getAttrCount() throws DfException
   {
      return m_layout == null ? 0 : m_layout.list.size();
   }

   public IDfAttr getAttr(int index) throws DfException
   {
      if (index < 0 || index >= getAttrCount())
         throw new DfException("No attribute at index " + index);
      return m_layout.list.get(index);
   }

   public int findAttrIndex(String attrName) throws DfException
   {
      int index = m_layout == null ? -1 : m_layout.indexOf(attrName);
      if (index < 0)
         throw new DfException("Attribute '" + attrName + "' does not exist" + describe());
      return index;
   }

   public Enumeration enumAttrs() throws DfException
   {
      return Collections.enumeration(new ArrayList<IDfAttr>(m_layout.list));
   }

   public boolean isAttrRepeating(String attrName) throws DfException
   {
      return attr(attrName).repeating;
   }

   public int getValueCount(String attrName) throws DfException
   {
      return values(attr(attrName)).size();
   }

   public String getString(String attrName) throws DfException
   {
      return getRepeatingString(attrName, 0);
   }

   public int getInt(String attrName) throws DfException
   {
      return getRepeatingInt(attrName, 0);
   }

   public boolean getBoolean(String attrName) throws DfException
   {
      return getRepeatingBoolean(attrName, 0);
   }

   public IDfId getId(String attrName) throws DfException
   {
      return getRepeatingId(attrName, 0);
   }

   public IDfTime getTime(String attrName) throws DfException
   {
      return getRepeatingTime(attrName, 0);
   }

   public void setString(String attrName, String value) throws DfException
   {
      setRepeatingString(attrName, 0, value);
   }

   public void setInt(String attrName, int value) throws DfException
   {
      setRepeatingInt(attrName, 0, value);
   }

   public void setBoolean(String attrName, boolean value) throws DfException
   {
      setRepeatingBoolean(attrName, 0, value);
   }

   public void setId(String attrName, IDfId value) throws DfException
   {
      setRepeatingId(attrName, 0, value);
   }

   public void setTime(String attrName, IDfTime value) throws DfException
   {
      setRepeatingTime(attrName, 0, value);
   }

   public String getRepeatingString(String attrName, int index) throws DfException
   {
      Object value = value(attrName, index);
      if (value == null && attr(attrName).dataType == IDfAttr.DM_TIME)
         return "nulldate";
      return Values.toStr(value);
   }

   /** The value converted; a value that the conversion refuses is not one of the data type asked for. */
   private <T> T get(String attrName, int index, Function<Object, T> conversion, String dataType) throws DfException
   {
      try
      {
         return conversion.apply(value(attrName, index));
      }
      catch (IllegalArgumentException e)
      {
         throw new DfAttributeValueException("Attribute " + attrName + " does not hold " + dataType);
      }
   }

   public int getRepeatingInt(String attrName, int index) throws DfException
   {
      return get(attrName, index, Values::toInt, "a number");
   }

   public boolean getRepeatingBoolean(String attrName, int index) throws DfException
   {
      return get(attrName, index, Values::toBoolean, "a boolean");
   }

   public double getRepeatingDouble(String attrName, int index) throws DfException
   {
      return get(attrName, index, Values::toDouble, "a number");
   }

   public IDfId getRepeatingId(String attrName, int index) throws DfException
   {
      return get(attrName, index, Values::toId, "an id");
   }

   public IDfTime getRepeatingTime(String attrName, int index) throws DfException
   {
      return get(attrName, index, Values::toTime, "a time");
   }

   public void setRepeatingString(String attrName, int index, String value) throws DfException
   {
      put(attrName, index, value);
   }

   public void setRepeatingInt(String attrName, int index, int value) throws DfException
   {
      put(attrName, index, Integer.valueOf(value));
   }

   public void setRepeatingBoolean(String attrName, int index, boolean value) throws DfException
   {
      put(attrName, index, Boolean.valueOf(value));
   }

   public void setRepeatingDouble(String attrName, int index, double value) throws DfException
   {
      put(attrName, index, Double.valueOf(value));
   }

   public void setRepeatingId(String attrName, int index, IDfId value) throws DfException
   {
      put(attrName, index, value);
   }

   public void setRepeatingTime(String attrName, int index, IDfTime value) throws DfException
   {
      put(attrName, index, value);
   }

   private void append(String attrName, Object value) throws DfException
   {
      AttrDef attr = attr(attrName);
      put(attrName, attr.repeating ? values(attr).size() : 0, value);
   }

   public void appendString(String attrName, String value) throws DfException
   {
      append(attrName, value);
   }

   public void appendInt(String attrName, int value) throws DfException
   {
      append(attrName, Integer.valueOf(value));
   }

   public void appendId(String attrName, IDfId value) throws DfException
   {
      append(attrName, value);
   }

   public void appendTime(String attrName, IDfTime value) throws DfException
   {
      append(attrName, value);
   }

   public void insertString(String attrName, int index, String value) throws DfException
   {
      AttrDef attr = attr(attrName);
      if (!attr.repeating)
      {
         put(attrName, 0, value);
         return;
      }
      ArrayList<Object> list = values(attr);
      if (index < 0 || index > list.size())
         throw new DfException("Index " + index + " is out of range for attribute " + attrName);
      list.add(index, Values.convert(attr, value));
   }

   public int findString(String attrName, String value) throws DfException
   {
      AttrDef attr = attr(attrName);
      Object wanted = Values.convert(attr, value);
      ArrayList<Object> list = values(attr);
      for (int i = 0; i < list.size(); i++)
         if (Values.compare(list.get(i), wanted) == 0)
            return i;
      return -1;
   }

   public void remove(String attrName, int index) throws DfException
   {
      AttrDef attr = attr(attrName);
      ArrayList<Object> list = values(attr);
      if (index < 0 || index >= list.size())
         throw new DfException("Index " + index + " is out of range for attribute " + attrName);
      if (attr.repeating)
         list.remove(index);
      else
         list.set(0, Values.defaultValue(attr.dataType));
   }

   public void removeAll(String attrName) throws DfException
   {
      AttrDef attr = attr(attrName);
      ArrayList<Object> list = values(attr);
      list.clear();
      if (!attr.repeating)
         list.add(Values.defaultValue(attr.dataType));
   }
}
