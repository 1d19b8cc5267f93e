/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;

/**
 * Read-only view of a type definition.
 */
final class DfType implements IDfType
{
   private final DfSession m_session;
   private final TypeDef m_type;

   DfType(DfSession session, TypeDef type)
   {
      m_session = session;
      m_type = type;
   }

   public String getName() throws DfException
   {
      return m_type.name;
   }

   public boolean isSubTypeOf(String typeName) throws DfException
   {
      return m_session.isSubTypeOf(m_type.name, typeName);
   }

   public int getTypeAttrCount() throws DfException
   {
      return m_type.layout.list.size();
   }

   public IDfAttr getTypeAttr(int index) throws DfException
   {
      if (index < 0 || index >= m_type.layout.list.size())
         throw new DfException("No attribute at index " + index + " in type " + m_type.name);
      return m_type.layout.list.get(index);
   }

   public int findTypeAttrIndex(String attrName) throws DfException
   {
      return m_type.layout.indexOf(attrName);
   }

   public String toString()
   {
      return m_type.name;
   }
}
