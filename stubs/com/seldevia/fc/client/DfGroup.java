/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A dm_group object: users_names and groups_names hold its direct members.
 */
class DfGroup extends DfPersistentObject implements IDfGroup
{
   public void setGroupName(String name) throws DfException
   {
      setString("group_name", name.toLowerCase());
   }

   public void setDescription(String description) throws DfException
   {
      setString("description", description);
   }

   public void setGroupClass(String groupClass) throws DfException
   {
      setString("group_class", groupClass);
   }

   public void setOwnerName(String ownerName) throws DfException
   {
      setString("owner_name", ownerName);
   }

   public void setGroupAdmin(String groupAdmin) throws DfException
   {
      setString("group_admin", groupAdmin);
   }

   private boolean add(String attr, String name) throws DfException
   {
      if (name == null || name.length() == 0 || findString(attr, name) >= 0)
         return false;
      appendString(attr, name);
      return true;
   }

   public boolean addUser(String userName) throws DfException
   {
      return add("users_names", userName);
   }

   public boolean addGroup(String groupName) throws DfException
   {
      return add("groups_names", groupName == null ? null : groupName.toLowerCase());
   }

   /** Whether the user is a member, directly or through a member group. */
   public boolean isUserInGroup(String userName) throws DfException
   {
      return m_session.isUserInGroup(userName, getString("group_name"));
   }

   public boolean isGroupInGroup(String groupName) throws DfException
   {
      return groupName != null && findString("groups_names", groupName.toLowerCase()) >= 0;
   }
}
