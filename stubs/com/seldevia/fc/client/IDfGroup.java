/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A group of users and groups.
 */
public interface IDfGroup extends IDfPersistentObject
{
   void setGroupName(String name) throws DfException;

   void setDescription(String description) throws DfException;

   void setGroupClass(String groupClass) throws DfException;

   void setOwnerName(String ownerName) throws DfException;

   void setGroupAdmin(String groupAdmin) throws DfException;

   boolean addUser(String userName) throws DfException;

   boolean addGroup(String groupName) throws DfException;

   boolean isUserInGroup(String userName) throws DfException;

   boolean isGroupInGroup(String groupName) throws DfException;
}
