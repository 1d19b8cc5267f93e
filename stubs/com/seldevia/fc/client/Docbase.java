/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.RandomAccessFile;
import java.nio.channels.FileChannel;
import java.nio.channels.FileLock;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.attribute.BasicFileAttributes;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One docbase: the folder &lt;dfc.data.dir&gt;/&lt;name&gt; holding docbase.dat (types, objects and
 * registered tables), lock (taken on each write) and content/ (one file per content).
 * The file is re-read when another program has replaced it; writes replace it atomically.
 */
final class Docbase
{
   /** A change of the docbase state; it checks before it modifies. */
   interface Change
   {
      Object apply(State state) throws DfException;
   }

   static final int TAG_SYSOBJECT = 0x08, TAG_DOCUMENT = 0x09, TAG_FOLDER = 0x0b, TAG_CABINET = 0x0c,
         TAG_USER = 0x11, TAG_GROUP = 0x12, TAG_REGISTERED = 0x19, TAG_QUEUE_ITEM = 0x1b, TAG_RELATION = 0x37,
         TAG_ACL = 0x45;
   static final int SUPERUSER = 16;
   private static final int ID_BLOCK = 32;
   private static final Map<File, Docbase> s_open = new HashMap<File, Docbase>();

   final String name;
   final File dir;
   private final File m_data;
   private final File m_lock;
   private State m_state;
   private List<Object> m_stamp;
   private long m_nextId;
   private long m_endId;
   private long m_idInstance;

   private Docbase(String name, File dir)
   {
      this.name = name;
      this.dir = dir;
      m_data = new File(dir, "docbase.dat");
      m_lock = new File(dir, "lock");
   }

   /** The docbase of this name, created (owned by the user) when it does not exist yet. */
   static Docbase open(String name, String user) throws DfException
   {
      if (name == null || !name.matches("[A-Za-z0-9_.-]+"))
         throw new DfServiceException("Invalid docbase name: " + name);
      File dir = new File(Registry.dataDir(), name);
      Docbase docbase;
      synchronized (s_open)
      {
         docbase = s_open.get(dir);
         if (docbase == null)
         {
            docbase = new Docbase(name, dir);
            s_open.put(dir, docbase);
         }
      }
      docbase.create(user);
      return docbase;
   }

   private synchronized void create(String user) throws DfException
   {
      if (m_data.exists())
         return;
      dir.mkdirs();
      if (!dir.isDirectory())
         throw new DfServiceException("Cannot create docbase folder " + dir);
      write(state ->
      {
         if (state.owner == null)
         {
            state.owner = user;
            state.docbaseId = (name.hashCode() & 0x7fffff) | 0x10;
            state.instance = new java.util.Random().nextLong();
            defineStandardTypes(state);
            defineSchemaTypes(state);
         }
         return null;
      });
   }

   File contentDir()
   {
      return new File(dir, "content");
   }

   // ---------------------------------------------------------------- state

   private List<Object> stamp() throws IOException
   {
      if (!m_data.exists())
         return null;
      BasicFileAttributes attrs = Files.readAttributes(m_data.toPath(), BasicFileAttributes.class);
      return Arrays.asList(attrs.fileKey(), attrs.lastModifiedTime(), attrs.size());
   }

   private void refresh() throws DfException
   {
      try
      {
         List<Object> stamp = stamp();
         if (m_state != null && stamp != null && stamp.equals(m_stamp))
            return;
         if (stamp == null)
            m_state = new State();
         else
            m_state = (State) fromBytes(Files.readAllBytes(m_data.toPath()));
         m_stamp = stamp;
      }
      catch (IOException | ClassNotFoundException e)
      {
         throw new DfException("Cannot read docbase " + name + ": " + e, e);
      }
   }

   /** The current state; the caller holds this object's monitor while it reads it. */
   State read() throws DfException
   {
      refresh();
      return m_state;
   }

   /** Applies a change under the docbase lock and stores the result. */
   synchronized Object write(Change change) throws DfException
   {
      if (!dir.isDirectory())
         throw new DfServiceException("Docbase " + name + " does not exist any more (" + dir + ")");
      try (RandomAccessFile file = new RandomAccessFile(m_lock, "rw"); FileChannel channel = file.getChannel();
            FileLock lock = channel.lock())
      {
         refresh();
         Object result;
         try
         {
            result = change.apply(m_state);
         }
         catch (DfException | RuntimeException e)
         {
            m_state = null;
            m_stamp = null;
            throw e;
         }
         File tmp = new File(dir, "docbase.dat.tmp");
         Files.write(tmp.toPath(), toBytes(m_state));
         Files.move(tmp.toPath(), m_data.toPath(), StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
         m_stamp = stamp();
         return result;
      }
      catch (IOException e)
      {
         m_state = null;
         m_stamp = null;
         throw new DfException("Cannot write docbase " + name + ": " + e, e);
      }
   }

   /** A new object id: tag, docbase id, serial number. */
   synchronized String newId(int tag) throws DfException
   {
      if (m_nextId >= m_endId || m_idInstance != read().instance)
      {
         m_nextId = (Long) write(state ->
         {
            long first = state.nextId;
            state.nextId += ID_BLOCK;
            return first;
         });
         m_endId = m_nextId + ID_BLOCK;
         m_idInstance = read().instance;
      }
      return String.format("%02x%06x%08x", tag, read().docbaseId, m_nextId++);
   }

   static byte[] toBytes(Object value) throws IOException
   {
      ByteArrayOutputStream bytes = new ByteArrayOutputStream();
      try (ObjectOutputStream out = new ObjectOutputStream(bytes))
      {
         out.writeObject(value);
      }
      return bytes.toByteArray();
   }

   static Object fromBytes(byte[] bytes) throws IOException, ClassNotFoundException
   {
      try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes)))
      {
         return in.readObject();
      }
   }

   /** A private copy of the state, for a transaction. */
   synchronized State copy() throws DfException
   {
      try
      {
         return (State) fromBytes(toBytes(read()));
      }
      catch (IOException | ClassNotFoundException e)
      {
         throw new DfException("Cannot copy docbase " + name + ": " + e, e);
      }
   }

   // ---------------------------------------------------------------- types

   private static final int S = IDfAttr.DM_STRING, I = IDfAttr.DM_INTEGER, B = IDfAttr.DM_BOOLEAN,
         D = IDfAttr.DM_ID, T = IDfAttr.DM_TIME;

   /** Adds a type; attrs holds name, data type, length and repeating flag in turn. */
   static TypeDef defineType(State state, String name, String superName, int tag, Object... attrs)
         throws DfException
   {
      if (state.type(name) != null)
         throw new DfException("Type " + name + " already exists");
      TypeDef superType = superName == null ? null : state.type(superName);
      if (superName != null && superType == null)
         throw new DfException("Super type " + superName + " of " + name + " does not exist");
      TypeDef type = new TypeDef(name.toLowerCase(), superType, tag != 0 || superType == null ? tag : superType.tag);
      if (superType == null)
      {
         type.layout.add(new AttrDef("r_object_id", D, false, 0));
         type.layout.add(new AttrDef("r_object_type", S, false, 32));
         type.layout.add(new AttrDef("i_vstamp", I, false, 0));
      }
      for (int i = 0; i < attrs.length; i += 4)
      {
         String attrName = ((String) attrs[i]).toLowerCase();
         if (type.layout.get(attrName) != null)
            throw new DfException("Attribute " + attrName + " already exists in type " + name);
         type.layout.add(new AttrDef(attrName, (Integer) attrs[i + 1], (Boolean) attrs[i + 3], (Integer) attrs[i + 2]));
      }
      state.types.put(type.name, type);
      return type;
   }

   private static void defineStandardTypes(State state) throws DfException
   {
      defineType(state, "dm_sysobject", null, TAG_SYSOBJECT,
            "object_name", S, 255, false, "title", S, 400, false, "subject", S, 192, false,
            "authors", S, 48, true, "keywords", S, 48, true, "owner_name", S, 32, false,
            "r_creator_name", S, 32, false, "r_creation_date", T, 0, false, "r_modifier", S, 32, false,
            "r_modify_date", T, 0, false, "acl_name", S, 32, false, "acl_domain", S, 32, false,
            "a_content_type", S, 32, false, "r_content_size", I, 0, false, "i_contents", S, 64, false,
            "i_folder_id", D, 0, true, "i_chronicle_id", D, 0, false, "i_antecedent_id", D, 0, false,
            "r_version_label", S, 32, true, "i_has_folder", B, 0, false, "r_lock_owner", S, 32, false,
            "r_lock_date", T, 0, false, "a_is_hidden", B, 0, false, "a_full_text", B, 0, false);
      defineType(state, "dm_folder", "dm_sysobject", TAG_FOLDER, "r_folder_path", S, 740, true);
      defineType(state, "dm_cabinet", "dm_folder", TAG_CABINET);
      defineType(state, "dm_document", "dm_sysobject", TAG_DOCUMENT);
      defineType(state, "dm_registered", "dm_sysobject", TAG_REGISTERED);
      defineType(state, "dm_relation", null, TAG_RELATION,
            "relation_name", S, 32, false, "parent_id", D, 0, false, "child_id", D, 0, false,
            "permanent_link", B, 0, false);
      defineType(state, "dm_user", null, TAG_USER,
            "user_name", S, 255, false, "user_os_name", S, 255, false, "user_os_domain", S, 255, false,
            "user_address", S, 255, false, "user_privileges", I, 0, false, "client_capability", I, 0, false);
      defineType(state, "dm_group", null, TAG_GROUP,
            "group_name", S, 255, false, "group_class", S, 32, false, "group_admin", S, 255, false,
            "owner_name", S, 255, false, "description", S, 255, false, "users_names", S, 255, true,
            "groups_names", S, 255, true);
      defineType(state, "dm_acl", null, TAG_ACL,
            "object_name", S, 32, false, "owner_name", S, 32, false, "description", S, 128, false,
            "acl_class", I, 0, false, "r_accessor_name", S, 255, true, "r_accessor_permit", I, 0, true);
      defineType(state, "dmi_queue_item", null, TAG_QUEUE_ITEM,
            "name", S, 255, false, "item_id", D, 0, false, "item_name", S, 255, false, "item_type", S, 32, false,
            "event", S, 64, false, "priority", I, 0, false, "sent_by", S, 255, false, "date_sent", T, 0, false,
            "due_date", T, 0, false, "message", S, 800, false, "delete_flag", B, 0, false,
            "dequeued_by", S, 255, false, "dequeued_date", T, 0, false, "sign_off_user", S, 255, false,
            "task_state", S, 32, false);
   }

   /**
    * Loads the types of the class-path types file: "type NAME SUPER" lines, each followed by
    * "NAME DATATYPE [repeating]" lines (DATATYPE: string(n), integer, boolean, id, time, double).
    */
   private static void defineSchemaTypes(State state) throws DfException
   {
      String typeName = null;
      String superName = null;
      List<Object> attrs = new ArrayList<Object>();
      List<String> lines = new ArrayList<String>(Registry.typeLines());
      lines.add("type");
      for (String line : lines)
      {
         String[] words = line.split("\\s+");
         if (words[0].equalsIgnoreCase("type"))
         {
            if (typeName != null)
               defineType(state, typeName, superName, 0, attrs.toArray());
            if (words.length == 1)
               break;
            if (words.length != 3)
               throw new DfException(Registry.TYPES_FILE + ": expected 'type NAME SUPER': " + line);
            typeName = words[1];
            superName = words[2];
            attrs.clear();
            continue;
         }
         if (typeName == null || words.length < 2 || words.length > 3
               || words.length == 3 && !words[2].equalsIgnoreCase("repeating"))
            throw new DfException(Registry.TYPES_FILE + ": expected 'NAME DATATYPE [repeating]': " + line);
         String dataType = words[1];
         int length = 0;
         int open = dataType.indexOf('(');
         if (open > 0)
         {
            length = Integer.parseInt(dataType.substring(open + 1, dataType.indexOf(')')).trim());
            dataType = dataType.substring(0, open);
         }
         int code = AttrDef.dataTypeOf(dataType);
         if (code < 0)
            throw new DfException(Registry.TYPES_FILE + ": unknown data type " + dataType);
         attrs.add(words[0]);
         attrs.add(code);
         attrs.add(length);
         attrs.add(words.length == 3);
      }
   }
}
