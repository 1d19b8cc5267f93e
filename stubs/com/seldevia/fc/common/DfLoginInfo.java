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

   public void setUser(String user)
   {
      m_user = user;
   }

   /** Sign-in is not checked (a session manager takes the identity as given): the password is not kept. */
   public void setPassword(String password)
   {
   }

   public String getUser()
   {
      return m_user;
   }
}
