/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfId;
import com.seldevia.fc.common.DfTime;
import com.seldevia.fc.common.IDfId;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A session of one user with one docbase. Objects fetched in a session are kept (weakly) so that a
 * second fetch of an unchanged object returns the same instance. Reads and writes go to the
 * docbase, or to the transaction of the session manager while one is open.
 */
final class DfSession implements IDfSession
{
   /** A reading of the docbase state. */
   interface Reader<T>
   {
      T apply(State state) throws DfException;
   }

   final Docbase m_docbase;
   final String m_user;
   final DfSessionManager m_manager;
   private final Map<String, WeakReference<DfPersistentObject>> m_cache =
         new HashMap<String, WeakReference<DfPersistentObject>>();
   private boolean m_allowBaseTypeChanges;
   private boolean m_connected = true;
   private int m_contentSerial;

   DfSession(Docbase docbase, String user, DfSessionManager manager) throws DfException
   {
      m_docbase = docbase;
      m_user = user;
      m_manager = manager;
      if (read(state -> find(state, "dm_user", "user_name", user)) == null)
      {
         DfPersistentObject oUser = createObject("dm_user");
         oUser.setString("user_name", user);
         oUser.setString("user_os_name", user);
         oUser.setInt("user_privileges", user.equals(read(state -> state.owner)) ? Docbase.SUPERUSER : 0);
         saveObject(oUser);
      }
   }

   // ---------------------------------------------------------------- state access

   <T> T read(Reader<T> reader) throws DfException
   {
      checkConnected();
      DfSessionManager.Txn txn = m_manager.txn(m_docbase);
      if (txn != null)
         synchronized (txn)
         {
            return reader.apply(txn.state);
         }
      synchronized (m_docbase)
      {
         return reader.apply(m_docbase.read());
      }
   }

   Object write(Docbase.Change change) throws DfException
   {
      checkConnected();
      DfSessionManager.Txn txn = m_manager.txn(m_docbase);
      if (txn == null)
         return m_docbase.write(change);
      synchronized (txn)
      {
         Object result = change.apply(txn.state);
         txn.changes.add(change);
         return result;
      }
   }

   private void checkConnected() throws DfException
   {
      if (!m_connected)
         throw new DfException("The session with " + m_docbase.name + " is disconnected");
   }

   static HashMap<String, ArrayList<Object>> copy(Map<String, ArrayList<Object>> rec)
   {
      HashMap<String, ArrayList<Object>> copy = new HashMap<String, ArrayList<Object>>();
      for (Map.Entry<String, ArrayList<Object>> entry : rec.entrySet())
         copy.put(entry.getKey(), new ArrayList<Object>(entry.getValue()));
      return copy;
   }

   static int vstamp(Map<String, ArrayList<Object>> rec)
   {
      ArrayList<Object> list = rec.get("i_vstamp");
      return list == null || list.isEmpty() ? 0 : Values.toInt(list.get(0));
   }

   static void set(Map<String, ArrayList<Object>> rec, String attr, Object... values)
   {
      rec.put(attr, new ArrayList<Object>(Arrays.asList(values)));
   }

   /** Id of the first object of the type (or a subtype) whose attribute equals the value. */
   static String find(State state, String type, String attr, String value)
   {
      for (Map.Entry<String, HashMap<String, ArrayList<Object>>> entry : state.objects.entrySet())
         if (state.isSubTypeOf(State.str(entry.getValue(), "r_object_type"), type)
               && State.str(entry.getValue(), attr).equals(value))
            return entry.getKey();
      return null;
   }

   boolean isSubTypeOf(String typeName, String ancestor) throws DfException
   {
      return read(state -> state.isSubTypeOf(typeName, ancestor));
   }

   // ---------------------------------------------------------------- objects

   private DfPersistentObject instantiate(State state, TypeDef type) throws DfException
   {
      for (TypeDef t = type; t != null; t = state.type(t.superName))
      {
         String className = Registry.typeClass(t.name);
         if (className != null)
         {
            Object object = Registry.instantiate(className);
            if (!(object instanceof DfPersistentObject))
               throw new DfException(className + " registered for " + t.name + " is not a persistent object class");
            return (DfPersistentObject) object;
         }
         switch (t.name)
         {
            case "dm_folder":
               return new DfFolder();
            case "dm_document":
               return new DfDocument();
            case "dm_sysobject":
               return new DfSysObject();
            case "dm_relation":
               return new DfRelation();
            case "dm_user":
               return new DfUser();
            case "dm_group":
               return new DfGroup();
            case "dm_acl":
               return new DfACL();
            case "dmi_queue_item":
               return new DfQueueItem();
            default:
               break;
         }
      }
      return new DfPersistentObject();
   }

   private DfPersistentObject materialize(HashMap<String, ArrayList<Object>> rec, boolean isNew) throws DfException
   {
      String typeName = State.str(rec, "r_object_type");
      DfPersistentObject object = read(state ->
      {
         TypeDef type = state.type(typeName);
         if (type == null)
            throw new DfException("Type " + typeName + " does not exist");
         DfPersistentObject o = instantiate(state, type);
         o.m_type = type;
         return o;
      });
      object.bind(this, object.m_type.layout, rec);
      object.m_new = isNew;
      synchronized (m_cache)
      {
         m_cache.put(State.str(rec, "r_object_id"), new WeakReference<DfPersistentObject>(object));
      }
      object.init();
      return object;
   }

   /**
    * Values of a new object of the type (no id yet): defaults, and for a sysobject its first version,
    * owner and the default ACL of its type.
    */
   static HashMap<String, ArrayList<Object>> newRecord(State state, String typeName, String user) throws DfException
   {
      TypeDef type = state.type(typeName);
      if (type == null)
         throw new DfException("Type " + typeName + " does not exist");
      HashMap<String, ArrayList<Object>> values = new HashMap<String, ArrayList<Object>>();
      for (AttrDef attr : type.layout.list)
      {
         ArrayList<Object> list = new ArrayList<Object>();
         if (!attr.repeating)
            list.add(Values.defaultValue(attr.dataType));
         values.put(attr.name, list);
      }
      set(values, "r_object_type", type.name);
      if (state.isSubTypeOf(type.name, "dm_sysobject"))
      {
         set(values, "r_version_label", "1.0", "CURRENT");
         set(values, "i_has_folder", Boolean.TRUE);
         set(values, "owner_name", user);
         set(values, "r_creator_name", user);
         set(values, "r_creation_date", System.currentTimeMillis());
         for (TypeDef t = type; t != null; t = state.type(t.superName))
            if (t.defaultAclName.length() > 0)
            {
               set(values, "acl_name", t.defaultAclName);
               set(values, "acl_domain", t.defaultAclDomain);
               break;
            }
      }
      return values;
   }

   /** A new, unsaved object of the type, with its defaults, as newObject but usable inside the client. */
   DfPersistentObject createObject(String typeName) throws DfException
   {
      HashMap<String, ArrayList<Object>> rec = read(state -> newRecord(state, typeName, m_user));
      TypeDef type = read(state -> state.type(typeName));
      String id = m_docbase.newId(type.tag);
      set(rec, "r_object_id", id);
      if (rec.containsKey("i_chronicle_id"))
         set(rec, "i_chronicle_id", id);
      return materialize(rec, true);
   }

   public IDfPersistentObject newObject(String typeName) throws DfException
   {
      return createObject(typeName);
   }

   public IDfPersistentObject getObject(IDfId objectId) throws DfException
   {
      if (objectId == null || !objectId.isObjectId())
         throw new DfException("Invalid object id: " + objectId);
      String id = objectId.getId().toLowerCase();
      HashMap<String, ArrayList<Object>> rec = stored(id);
      DfPersistentObject cached = cached(id);
      if (cached != null && !cached.m_new && vstamp(cached.m_values) == vstamp(rec))
         return cached;
      return materialize(rec, false);
   }

   private DfPersistentObject cached(String id)
   {
      synchronized (m_cache)
      {
         WeakReference<DfPersistentObject> ref = m_cache.get(id);
         return ref == null ? null : ref.get();
      }
   }

   private void uncache(String id)
   {
      synchronized (m_cache)
      {
         m_cache.remove(id);
      }
   }

   /** Stored values of the object as they are now in the docbase (or the transaction). */
   HashMap<String, ArrayList<Object>> stored(String id) throws DfException
   {
      HashMap<String, ArrayList<Object>> rec = read(state ->
      {
         HashMap<String, ArrayList<Object>> stored = state.objects.get(id);
         return stored == null ? null : copy(stored);
      });
      if (rec == null)
         throw new DfException("Object " + id + " does not exist in docbase " + m_docbase.name);
      return rec;
   }

   public IDfPersistentObject getObjectByQualification(String qualification) throws DfException
   {
      List<String> ids = Dql.qualify(this, qualification);
      return ids.isEmpty() ? null : getObject(new DfId(ids.get(0)));
   }

   public IDfPersistentObject getObjectByPath(String path) throws DfException
   {
      String id = read(state -> idOfPath(state, path));
      return id == null ? null : getObject(new DfId(id));
   }

   public IDfFolder getFolderByPath(String path) throws DfException
   {
      IDfPersistentObject object = getObjectByPath(path);
      return object instanceof IDfFolder ? (IDfFolder) object : null;
   }

   public IDfType getType(String typeName) throws DfException
   {
      TypeDef type = read(state -> state.type(typeName));
      return type == null ? null : new DfType(this, type);
   }

   private IDfPersistentObject findObject(String type, String attr, String value) throws DfException
   {
      String id = read(state -> find(state, type, attr, value));
      return id == null ? null : getObject(new DfId(id));
   }

   public IDfUser getUser(String userName) throws DfException
   {
      return (IDfUser) findObject("dm_user", "user_name", userName);
   }

   public IDfGroup getGroup(String groupName) throws DfException
   {
      return groupName == null ? null : (IDfGroup) findObject("dm_group", "group_name", groupName.toLowerCase());
   }

   /** The ACL of the name; the callers name no domain (null). */
   public IDfACL getACL(String domain, String name) throws DfException
   {
      return (IDfACL) findObject("dm_acl", "object_name", name);
   }

   boolean isUserInGroup(String userName, String groupName) throws DfException
   {
      return read(state -> memberOf(state, userName, groupName, new HashSet<String>()));
   }

   private static boolean memberOf(State state, String userName, String groupName, Set<String> seen)
   {
      if (!seen.add(groupName))
         return false;
      String id = find(state, "dm_group", "group_name", groupName);
      if (id == null)
         return false;
      HashMap<String, ArrayList<Object>> group = state.objects.get(id);
      if (State.list(group, "users_names").contains(userName))
         return true;
      for (Object member : State.list(group, "groups_names"))
         if (memberOf(state, userName, (String) member, seen))
            return true;
      return false;
   }

   // ---------------------------------------------------------------- folders and paths

   static boolean isCurrent(HashMap<String, ArrayList<Object>> rec)
   {
      return !rec.containsKey("r_version_label") || State.list(rec, "r_version_label").contains("CURRENT");
   }

   /** Id of the CURRENT sysobject at the path, or null. */
   static String idOfPath(State state, String path)
   {
      if (path == null || !path.startsWith("/") || path.length() < 2)
         return null;
      String[] names = path.substring(1).split("/");
      String parent = null;
      for (String name : names)
      {
         String found = null;
         for (Map.Entry<String, HashMap<String, ArrayList<Object>>> entry : state.objects.entrySet())
         {
            HashMap<String, ArrayList<Object>> rec = entry.getValue();
            if (!rec.containsKey("i_folder_id") || !isCurrent(rec) || !State.str(rec, "object_name").equals(name))
               continue;
            boolean linked = parent == null ? state.isSubTypeOf(State.str(rec, "r_object_type"), "dm_cabinet")
                  : State.list(rec, "i_folder_id").contains(parent);
            if (!linked)
               continue;
            if (state.isSubTypeOf(State.str(rec, "r_object_type"), "dm_folder"))
            {
               found = entry.getKey();
               break;
            }
            if (found == null)
               found = entry.getKey();
         }
         if (found == null)
            return null;
         parent = found;
      }
      return parent;
   }

   /** Id of a folder given by path or id. */
   String folderIdOf(String spec) throws DfException
   {
      String id = read(state ->
      {
         String folderId = spec != null && spec.startsWith("/") ? idOfPath(state, spec)
               : new DfId(spec).isObjectId() ? spec.toLowerCase() : null;
         HashMap<String, ArrayList<Object>> rec = folderId == null ? null : state.objects.get(folderId);
         return rec != null && state.isSubTypeOf(State.str(rec, "r_object_type"), "dm_folder") ? folderId : null;
      });
      if (id == null)
         throw new DfException("Folder " + spec + " does not exist");
      return id;
   }

   /** Paths of a folder, from the paths of the folders it is linked to (a cabinet: /name). */
   List<String> folderPaths(DfSysObject folder) throws DfException
   {
      return read(state -> paths(state, folder.m_values, new HashSet<String>()));
   }

   static List<String> paths(State state, HashMap<String, ArrayList<Object>> rec, Set<String> seen)
   {
      List<String> paths = new ArrayList<String>();
      String name = State.str(rec, "object_name");
      List<Object> parents = State.list(rec, "i_folder_id");
      if (parents.isEmpty())
         paths.add("/" + name);
      if (!seen.add(State.str(rec, "r_object_id")))
         return paths;
      for (Object parentId : parents)
      {
         HashMap<String, ArrayList<Object>> parent = state.objects.get(parentId);
         if (parent != null)
            for (String path : paths(state, parent, seen))
               paths.add(path + "/" + name);
      }
      seen.remove(State.str(rec, "r_object_id"));
      return paths;
   }

   // ---------------------------------------------------------------- saving

   private String writeContent(byte[] bytes) throws DfException
   {
      File dir = m_docbase.contentDir();
      try
      {
         if (!dir.isDirectory())
            Files.createDirectories(dir.toPath());
         File file = File.createTempFile("c" + System.currentTimeMillis() + "-" + (++m_contentSerial) + "-", ".bin", dir);
         Files.write(file.toPath(), bytes);
         return file.getName();
      }
      catch (IOException e)
      {
         throw new DfException("Cannot store content in " + dir + ": " + e, e);
      }
   }

   byte[] readContent(String file) throws DfException
   {
      try
      {
         return Files.readAllBytes(new File(m_docbase.contentDir(), file).toPath());
      }
      catch (IOException e)
      {
         throw new DfException("Cannot read content " + file + ": " + e, e);
      }
   }

   private void storeContent(DfPersistentObject object) throws DfException
   {
      if (object instanceof DfSysObject && ((DfSysObject) object).m_content != null)
      {
         DfSysObject sysObject = (DfSysObject) object;
         sysObject.setString("i_contents", writeContent(sysObject.m_content));
         sysObject.setInt("r_content_size", sysObject.m_content.length);
         sysObject.m_content = null;
      }
   }

   /** Rules that a stored object must keep: links to existing folders, unique folder names. */
   static void checkLinks(State state, HashMap<String, ArrayList<Object>> rec) throws DfException
   {
      String id = State.str(rec, "r_object_id");
      String type = State.str(rec, "r_object_type");
      List<Object> parents = State.list(rec, "i_folder_id");
      if (!rec.containsKey("i_folder_id"))
         return;
      boolean cabinet = state.isSubTypeOf(type, "dm_cabinet");
      if (cabinet && !parents.isEmpty())
         throw new DfException("A cabinet cannot be linked to a folder");
      for (Object parentId : parents)
      {
         HashMap<String, ArrayList<Object>> parent = state.objects.get(parentId);
         if (parent == null || !state.isSubTypeOf(State.str(parent, "r_object_type"), "dm_folder"))
            throw new DfException("Folder " + parentId + " does not exist");
      }
      if (!state.isSubTypeOf(type, "dm_folder") || !isCurrent(rec))
         return;
      String name = State.str(rec, "object_name");
      if (name.length() == 0 || name.contains("/"))
         throw new DfException("Invalid folder name '" + name + "'");
      String chronicle = State.str(rec, "i_chronicle_id");
      for (Map.Entry<String, HashMap<String, ArrayList<Object>>> entry : state.objects.entrySet())
      {
         HashMap<String, ArrayList<Object>> other = entry.getValue();
         if (entry.getKey().equals(id) || State.str(other, "i_chronicle_id").equals(chronicle)
               || !isCurrent(other) || !State.str(other, "object_name").equals(name)
               || !state.isSubTypeOf(State.str(other, "r_object_type"), "dm_folder"))
            continue;
         List<Object> otherParents = State.list(other, "i_folder_id");
         boolean clash = cabinet ? otherParents.isEmpty() : false;
         for (Object parentId : parents)
            clash |= otherParents.contains(parentId);
         if (clash)
            throw new DfException("A folder named '" + name + "' already exists there");
      }
   }

   void saveObject(DfPersistentObject object) throws DfException
   {
      object.beforeSave();
      storeContent(object);
      String id = State.str(object.m_values, "r_object_id");
      boolean isNew = object.m_new;
      int expected = vstamp(object.m_values);
      HashMap<String, ArrayList<Object>> rec = copy(object.m_values);
      set(rec, "i_vstamp", isNew ? 0 : expected + 1);
      write(state ->
      {
         HashMap<String, ArrayList<Object>> current = state.objects.get(id);
         if (isNew && current != null)
            throw new DfException("Object " + id + " already exists");
         if (!isNew && current == null)
            throw new DfException("Object " + id + " no longer exists");
         if (!isNew && vstamp(current) != expected)
            throw new DfException("Object " + id + " (" + State.str(rec, "object_name")
                  + ") was changed by another session since it was fetched");
         checkLinks(state, rec);
         state.objects.put(id, copy(rec));
         return null;
      });
      object.m_values.put("i_vstamp", rec.get("i_vstamp"));
      object.m_new = false;
   }

   void destroyObject(DfPersistentObject object) throws DfException
   {
      if (object.m_new)
         throw new DfException("An object that was never saved cannot be destroyed");
      String id = State.str(object.m_values, "r_object_id");
      int expected = vstamp(object.m_values);
      String content = (String) write(state ->
      {
         HashMap<String, ArrayList<Object>> current = state.objects.get(id);
         if (current == null)
            throw new DfException("Object " + id + " no longer exists");
         if (vstamp(current) != expected)
            throw new DfException("Object " + id + " was changed by another session since it was fetched");
         for (HashMap<String, ArrayList<Object>> other : state.objects.values())
            if (State.list(other, "i_folder_id").contains(id) && !State.str(other, "r_object_id").equals(id))
               throw new DfException("Folder " + State.str(current, "object_name") + " is not empty");
         state.objects.remove(id);
         state.objects.values().removeIf(other -> state.isSubTypeOf(State.str(other, "r_object_type"), "dm_relation")
               && (State.str(other, "parent_id").equals(id) || State.str(other, "child_id").equals(id)));
         String file = State.str(current, "i_contents");
         for (HashMap<String, ArrayList<Object>> other : state.objects.values())
            if (State.str(other, "i_contents").equals(file))
               return "";
         return file;
      });
      uncache(id);
      if (content.length() > 0 && m_manager.txn(m_docbase) == null)
         new File(m_docbase.contentDir(), content).delete();
   }

   // ---------------------------------------------------------------- versions

   void checkout(DfSysObject object) throws DfException
   {
      if (object.m_new)
         throw new DfException("An object that was never saved cannot be checked out");
      String owner = State.str(stored(State.str(object.m_values, "r_object_id")), "r_lock_owner");
      if (owner.length() > 0)
         throw new DfException(object.getObjectName() + " is already checked out by " + owner);
      object.setString("r_lock_owner", m_user);
      object.setTime("r_lock_date", new DfTime());
      saveObject(object);
   }

   void cancelCheckout(DfSysObject object) throws DfException
   {
      String id = State.str(object.m_values, "r_object_id");
      HashMap<String, ArrayList<Object>> rec = stored(id);
      if (State.str(rec, "r_lock_owner").length() == 0)
         throw new DfException(object.getObjectName() + " is not checked out");
      object.m_values = rec;
      object.m_content = null;
      object.setString("r_lock_owner", "");
      object.setTime("r_lock_date", null);
      saveObject(object);
   }

   private static String nextVersion(List<Object> labels)
   {
      for (Object label : labels)
         if (label.toString().matches("\\d+(\\.\\d+)*"))
         {
            String text = label.toString();
            int dot = text.lastIndexOf('.');
            return dot < 0 ? text + ".1" : text.substring(0, dot + 1) + (Integer.parseInt(text.substring(dot + 1)) + 1);
         }
      return "1.0";
   }

   IDfId checkin(DfSysObject object, boolean keepLock, String versionLabels) throws DfException
   {
      String oldId = State.str(object.m_values, "r_object_id");
      if (!State.str(stored(oldId), "r_lock_owner").equals(m_user))
         throw new DfException(object.getObjectName() + " is not checked out by " + m_user);
      object.beforeSave();
      storeContent(object);
      List<String> labels = new ArrayList<String>();
      for (String label : (versionLabels == null ? "" : versionLabels).split(","))
         if (label.trim().length() > 0)
            labels.add(label.trim());
      if (labels.isEmpty())
         labels.add("CURRENT");
      String newId = m_docbase.newId(object.m_type.tag);
      int expected = vstamp(object.m_values);
      HashMap<String, ArrayList<Object>> rec = copy(object.m_values);
      ArrayList<Object> versionList = new ArrayList<Object>();
      versionList.add(nextVersion(State.list(rec, "r_version_label")));
      versionList.addAll(labels);
      rec.put("r_version_label", versionList);
      set(rec, "r_object_id", newId);
      set(rec, "i_antecedent_id", oldId);
      set(rec, "i_vstamp", 0);
      set(rec, "r_lock_owner", keepLock ? m_user : "");
      set(rec, "i_has_folder", labels.contains("CURRENT"));
      String chronicle = State.str(rec, "i_chronicle_id");
      write(state ->
      {
         HashMap<String, ArrayList<Object>> old = state.objects.get(oldId);
         if (old == null || vstamp(old) != expected)
            throw new DfException("Object " + oldId + " was changed by another session since it was fetched");
         for (HashMap<String, ArrayList<Object>> version : state.objects.values())
            if (State.str(version, "i_chronicle_id").equals(chronicle))
            {
               State.list(version, "r_version_label").removeAll(labels);
               if (labels.contains("CURRENT"))
                  set(version, "i_has_folder", Boolean.FALSE);
            }
         set(old, "r_lock_owner", "");
         set(old, "i_vstamp", vstamp(old) + 1);
         checkLinks(state, rec);
         state.objects.put(newId, copy(rec));
         return null;
      });
      object.m_values = stored(oldId);
      return new DfId(newId);
   }

   IDfId saveAsNew(DfSysObject object) throws DfException
   {
      object.beforeSave();
      byte[] content = object.m_content;
      String newId = m_docbase.newId(object.m_type.tag);
      HashMap<String, ArrayList<Object>> rec = copy(object.m_values);
      if (content != null)
         set(rec, "i_contents", writeContent(content));
      set(rec, "r_object_id", newId);
      set(rec, "i_chronicle_id", newId);
      set(rec, "i_antecedent_id", DfId.NULL_ID);
      set(rec, "r_version_label", "1.0", "CURRENT");
      set(rec, "i_has_folder", Boolean.TRUE);
      set(rec, "r_lock_owner", "");
      set(rec, "i_vstamp", 0);
      set(rec, "r_creation_date", System.currentTimeMillis());
      write(state ->
      {
         checkLinks(state, rec);
         state.objects.put(newId, copy(rec));
         return null;
      });
      return new DfId(newId);
   }

   // ---------------------------------------------------------------- the rest of IDfSession

   public String getDocbaseName() throws DfException
   {
      return m_docbase.name;
   }

   public String getLoginUserName() throws DfException
   {
      return m_user;
   }

   /** A ticket that stands for the password of the session's user (sign-in is not checked). */
   public String getLoginTicket() throws DfException
   {
      return "DM_TICKET=" + Base64.getEncoder().encodeToString((m_user + "@" + m_docbase.name + "@"
            + System.currentTimeMillis()).getBytes(java.nio.charset.StandardCharsets.UTF_8));
   }

   static boolean isSuperUser(State state, String user)
   {
      String id = find(state, "dm_user", "user_name", user);
      return id != null && (Values.toInt(State.list(state.objects.get(id), "user_privileges").get(0))
            & Docbase.SUPERUSER) != 0;
   }

   boolean allowsBaseTypeChanges()
   {
      return m_allowBaseTypeChanges;
   }

   /**
    * Server API call. Only "apply" of ALLOW_BASE_TYPE_CHANGES is known: arguments
    * "NULL,ALLOW_BASE_TYPE_CHANGES,ALLOW_CHANGE_FLAG,B,T|F"; it needs a superuser.
    */
   public String apiGet(String command, String args) throws DfException
   {
      String[] parts = args == null ? new String[0] : args.split(",");
      if ("apply".equalsIgnoreCase(command) && parts.length == 5
            && parts[1].trim().equalsIgnoreCase("ALLOW_BASE_TYPE_CHANGES")
            && parts[2].trim().equalsIgnoreCase("ALLOW_CHANGE_FLAG") && parts[3].trim().equalsIgnoreCase("B"))
      {
         if (!read(state -> isSuperUser(state, m_user)))
            throw new DfException("ALLOW_BASE_TYPE_CHANGES needs a superuser; " + m_user + " is not one");
         m_allowBaseTypeChanges = Values.toBoolean(parts[4].trim());
         return m_allowBaseTypeChanges ? "T" : "F";
      }
      throw new DfException("Unknown server API call: " + command + "," + args);
   }

   /** Takes an item off its queue: marks it deleted, with who and when. */
   public void dequeue(IDfId queueItemId) throws DfException
   {
      IDfPersistentObject item = getObject(queueItemId);
      if (!(item instanceof DfQueueItem))
         throw new DfException(queueItemId + " is not a queue item");
      DfQueueItem queueItem = (DfQueueItem) item;
      queueItem.m_values = stored(queueItemId.getId().toLowerCase());
      queueItem.setBoolean("delete_flag", true);
      queueItem.setString("dequeued_by", m_user);
      queueItem.setTime("dequeued_date", new DfTime());
      saveObject(queueItem);
   }

   public void disconnect() throws DfException
   {
      m_manager.drop(this);
      m_connected = false;
   }

   public String toString()
   {
      return "session of " + m_user + " with " + m_docbase.name;
   }
}
