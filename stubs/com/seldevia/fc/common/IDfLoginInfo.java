/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

/**
 * Credentials of a session manager identity.
 */
public interface IDfLoginInfo
{
   void setUser(String user);

   void setPassword(String password);

   String getUser();
}
