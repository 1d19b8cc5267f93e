/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A docbase user.
 */
public interface IDfUser extends IDfPersistentObject
{
   void setUserName(String name) throws DfException;

   void setUserOSName(String osName, String osDomain) throws DfException;

   void setUserAddress(String address) throws DfException;

   void setClientCapability(int capability) throws DfException;

   boolean isSuperUser() throws DfException;
}
