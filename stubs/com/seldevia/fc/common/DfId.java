/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

/**
 * Object id by value; any text is accepted, isObjectId() tells a 16-hex id apart.
 */
public class DfId implements IDfId
{
   public static final String NULL_ID = "0000000000000000";

   private final String m_id;

   public DfId(String id)
   {
      m_id = id == null ? NULL_ID : id;
   }

   public String getId()
   {
      return m_id;
   }

   public boolean isNull()
   {
      return m_id.length() == 0 || m_id.equals(NULL_ID) || m_id.equalsIgnoreCase("NULL");
   }

   public boolean isObjectId()
   {
      return m_id.length() == 16 && m_id.matches("[0-9a-fA-F]{16}") && !m_id.equals(NULL_ID);
   }

   public int getTypePart()
   {
      return isObjectId() ? Integer.parseInt(m_id.substring(0, 2), 16) : 0;
   }

   public int compareTo(IDfId other)
   {
      return m_id.compareTo(other.getId());
   }

   public boolean equals(Object other)
   {
      return other instanceof IDfId && m_id.equals(((IDfId) other).getId());
   }

   public int hashCode()
   {
      return m_id.hashCode();
   }

   public String toString()
   {
      return m_id;
   }
}
