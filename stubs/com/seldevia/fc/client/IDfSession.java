/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * A session with one docbase for one user.
 */
public interface IDfSession
{
   String getDocbaseName() throws DfException;

   String getLoginUserName() throws DfException;

   String getLoginTicket() throws DfException;

   IDfPersistentObject newObject(String typeName) throws DfException;

   IDfPersistentObject getObject(IDfId objectId) throws DfException;

   IDfPersistentObject getObjectByPath(String path) throws DfException;

   IDfPersistentObject getObjectByQualification(String qualification) throws DfException;

   IDfFolder getFolderByPath(String path) throws DfException;

   IDfType getType(String typeName) throws DfException;

   IDfUser getUser(String userName) throws DfException;

   IDfGroup getGroup(String groupName) throws DfException;

   IDfACL getACL(String domain, String name) throws DfException;

   String apiGet(String command, String args) throws DfException;

   void dequeue(IDfId queueItemId) throws DfException;

   void disconnect() throws DfException;
}
