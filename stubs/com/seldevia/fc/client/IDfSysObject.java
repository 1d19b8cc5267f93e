/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

/**
 * A named object with folder links, content, versions and an ACL.
 */
public interface IDfSysObject extends IDfPersistentObject
{
   String getObjectName() throws DfException;

   void setObjectName(String name) throws DfException;

   String getTitle() throws DfException;

   void setTitle(String title) throws DfException;

   String getTypeName() throws DfException;

   IDfId getChronicleId() throws DfException;

   void link(String folderSpec) throws DfException;

   void unlink(String folderSpec) throws DfException;

   int getFolderIdCount() throws DfException;

   IDfId getFolderId(int index) throws DfException;

   void setACL(IDfACL acl) throws DfException;

   void setContentType(String format) throws DfException;

   boolean setContent(ByteArrayOutputStream content) throws DfException;

   ByteArrayInputStream getContent() throws DfException;

   void setFile(String fileName) throws DfException;

   String getFile(String fileName) throws DfException;

   void setFullText(boolean fullText) throws DfException;

   void setHidden(boolean hidden) throws DfException;

   void checkout() throws DfException;

   IDfId checkin(boolean keepLock, String versionLabels) throws DfException;

   void cancelCheckout() throws DfException;

   boolean isCheckedOut() throws DfException;

   void saveLock() throws DfException;

   IDfId saveAsNew(boolean shareContent) throws DfException;

   IDfId queue(String queueOwner, String event, int priority, boolean sendMail, IDfTime dueDate, String message) throws DfException;
}
