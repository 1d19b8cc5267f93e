/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;
import com.seldevia.fc.common.IDfTime;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

/**
 * A sysobject: name, folder links (i_folder_id), content, versions (i_chronicle_id,
 * r_version_label, r_lock_owner), ACL and queueing.
 */
public class DfSysObject extends DfPersistentObject implements IDfSysObject
{
   /** Content set since the last save, or null. */
   byte[] m_content;

   public DfSysObject()
   {
   }

   public String getObjectName() throws DfException
   {
      return getString("object_name");
   }

   public void setObjectName(String name) throws DfException
   {
      setString("object_name", name);
   }

   public String getTitle() throws DfException
   {
      return getString("title");
   }

   public void setTitle(String title) throws DfException
   {
      setString("title", title);
   }

   public String getTypeName() throws DfException
   {
      return getString("r_object_type");
   }

   public IDfId getChronicleId() throws DfException
   {
      return getId("i_chronicle_id");
   }

   /** Links to a folder given by path or id; the link is stored on save. */
   public void link(String folderSpec) throws DfException
   {
      String folderId = m_session.folderIdOf(folderSpec);
      if (findString("i_folder_id", folderId) < 0)
         appendString("i_folder_id", folderId);
   }

   public void unlink(String folderSpec) throws DfException
   {
      String folderId = m_session.folderIdOf(folderSpec);
      int index = findString("i_folder_id", folderId);
      if (index < 0)
         throw new DfException(getObjectName() + " is not linked to " + folderSpec);
      remove("i_folder_id", index);
   }

   public int getFolderIdCount() throws DfException
   {
      return getValueCount("i_folder_id");
   }

   public IDfId getFolderId(int index) throws DfException
   {
      return getRepeatingId("i_folder_id", index);
   }

   public void setACL(IDfACL acl) throws DfException
   {
      setString("acl_name", acl.getString("object_name"));
      setString("acl_domain", acl.getString("owner_name"));
   }

   public void setContentType(String format) throws DfException
   {
      setString("a_content_type", format);
   }

   public boolean setContent(ByteArrayOutputStream content) throws DfException
   {
      m_content = content.toByteArray();
      setInt("r_content_size", m_content.length);
      return true;
   }

   byte[] content() throws DfException
   {
      if (m_content != null)
         return m_content;
      String file = getString("i_contents");
      if (file.length() == 0)
         throw new DfException(getObjectName() + " (" + getObjectId() + ") has no content");
      return m_session.readContent(file);
   }

   public ByteArrayInputStream getContent() throws DfException
   {
      return new ByteArrayInputStream(content());
   }

   public void setFile(String fileName) throws DfException
   {
      try
      {
         m_content = Files.readAllBytes(new File(fileName).toPath());
      }
      catch (IOException e)
      {
         throw new DfException("Cannot read file " + fileName + ": " + e, e);
      }
      setInt("r_content_size", m_content.length);
   }

   /** Writes the content to the file (a new temporary file when null) and returns its path. */
   public String getFile(String fileName) throws DfException
   {
      byte[] bytes = content();
      try
      {
         File file;
         if (fileName == null)
         {
            String format = getString("a_content_type");
            file = File.createTempFile("dfc", "." + (format.length() > 0 ? format : "dat"));
            file.deleteOnExit();
         }
         else
            file = new File(fileName);
         Files.write(file.toPath(), bytes);
         return file.getPath();
      }
      catch (IOException e)
      {
         throw new DfException("Cannot write content to " + fileName + ": " + e, e);
      }
   }

   public void setFullText(boolean fullText) throws DfException
   {
      setBoolean("a_full_text", fullText);
   }

   public void setHidden(boolean hidden) throws DfException
   {
      setBoolean("a_is_hidden", hidden);
   }

   public void checkout() throws DfException
   {
      m_session.checkout(this);
   }

   public IDfId checkin(boolean keepLock, String versionLabels) throws DfException
   {
      return m_session.checkin(this, keepLock, versionLabels);
   }

   public void cancelCheckout() throws DfException
   {
      m_session.cancelCheckout(this);
   }

   public boolean isCheckedOut() throws DfException
   {
      return getString("r_lock_owner").length() > 0;
   }

   /** Saves and keeps (or takes) the lock. */
   public void saveLock() throws DfException
   {
      String owner = getString("r_lock_owner");
      if (owner.length() > 0 && !owner.equals(m_session.getLoginUserName()))
         throw new DfException(getObjectName() + " is checked out by " + owner);
      setString("r_lock_owner", m_session.getLoginUserName());
      m_session.saveObject(this);
   }

   /** Saves a copy of this object, with its changes, as a new object; this object is left as it is. */
   public IDfId saveAsNew(boolean shareContent) throws DfException
   {
      return m_session.saveAsNew(this);
   }

   public IDfId queue(String queueOwner, String event, int priority, boolean sendMail, IDfTime dueDate,
         String message) throws DfException
   {
      DfPersistentObject item = m_session.createObject("dmi_queue_item");
      item.setString("name", queueOwner);
      item.setId("item_id", getObjectId());
      item.setString("item_name", getObjectName());
      item.setString("item_type", getTypeName());
      item.setString("event", event);
      item.setInt("priority", priority);
      item.setString("sent_by", m_session.getLoginUserName());
      item.setTime("date_sent", new com.seldevia.fc.common.DfTime());
      item.setTime("due_date", dueDate);
      item.setString("message", message);
      m_session.saveObject(item);
      return item.getObjectId();
   }

   void beforeSave() throws DfException
   {
      if (isNew() && getString("owner_name").length() == 0)
         setString("owner_name", m_session.getLoginUserName());
      setString("r_modifier", m_session.getLoginUserName());
      setTime("r_modify_date", new com.seldevia.fc.common.DfTime());
   }
}
