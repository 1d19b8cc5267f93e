/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

/**
 * Credentials of a session manager identity.
 */
public class DfLoginInfo implements IDfLoginInfo
{
   private String m_user;
   private String m_password;

   public void setUser(String user)
   {
      m_user = user;
   }

   public void setPassword(String password)
   {
      m_password = password;
   }

   public String getUser()
   {
      return m_user;
   }

   public String getPassword()
   {
      return m_password;
   }
}
