/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A dm_user object.
 */
class DfUser extends DfPersistentObject implements IDfUser
{
   public void setUserName(String name) throws DfException
   {
      setString("user_name", name);
   }

   public void setUserOSName(String osName, String osDomain) throws DfException
   {
      setString("user_os_name", osName);
      setString("user_os_domain", osDomain);
   }

   public void setUserAddress(String address) throws DfException
   {
      setString("user_address", address);
   }

   public void setClientCapability(int capability) throws DfException
   {
      setInt("client_capability", capability);
   }

   public boolean isSuperUser() throws DfException
   {
      return (getInt("user_privileges") & Docbase.SUPERUSER) != 0;
   }
}
