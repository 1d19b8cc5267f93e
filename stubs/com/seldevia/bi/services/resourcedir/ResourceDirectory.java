/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource directory, written from the project's callers.
 */
package com.seldevia.bi.services.resourcedir;

import com.seldevia.bi.bss.defs.IResourceProperty;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The content of the resource directory, read from the plain file named by the setting bi.resourcedir.
 * One entry a line, fields separated by blanks, the last field running to the end of the line;
 * blank lines and lines starting with # are skipped:
 * <pre>
 * node     ID SERVER_ID GUID            a resource server node
 * property ID ATTRIBUTE [int]           a property: the document attribute of that name (string or int)
 * tagging  ID NAME                      a tagging entry: found when NAME occurs in a document's text
 * map      PROPERTY_ID NODE_ID NAME     server property map: external NAME of a property or tagging entry
 * </pre>
 */
public final class ResourceDirectory
{
   public static final String kstrFileSetting = "bi.resourcedir";

   /** A property definition: id, attribute name, type (0 string, 1 int). */
   public static final class PropertyDef
   {
      public final int id;
      public final String attribute;
      public final int type;

      PropertyDef(int id, String attribute, int type)
      {
         this.id = id;
         this.attribute = attribute;
         this.type = type;
      }
   }

   private final List<ResourceServerNode> m_nodes = new ArrayList<ResourceServerNode>();
   private final List<PropertyDef> m_properties = new ArrayList<PropertyDef>();
   private final Map<Integer, String> m_taggingEntries = new LinkedHashMap<Integer, String>();
   private final List<ServerPropertyMap> m_maps = new ArrayList<ServerPropertyMap>();

   private ResourceDirectory()
   {
   }

   /** Reads the file named by the setting bi.resourcedir. */
   public static ResourceDirectory read() throws IOException
   {
      String path = System.getProperty(kstrFileSetting);
      if (path == null || path.length() == 0)
         throw new IOException("The setting " + kstrFileSetting + " (resource directory file) is not set");
      ResourceDirectory dir = new ResourceDirectory();
      int lineNo = 0;
      for (String line : Files.readAllLines(Paths.get(path), StandardCharsets.UTF_8))
      {
         lineNo++;
         line = line.trim();
         if (line.length() == 0 || line.startsWith("#"))
            continue;
         String[] f = line.split("\\s+", 4);
         try
         {
            if (f[0].equals("node") && f.length == 4)
               dir.m_nodes.add(new ResourceServerNode(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
            else if (f[0].equals("property") && (f.length == 3 || f.length == 4 && f[3].equals("int")))
               dir.m_properties.add(new PropertyDef(Integer.parseInt(f[1]), f[2], f.length == 4 ? IResourceProperty.kiTypeInt : 0));
            else if (f[0].equals("tagging") && f.length >= 3)
               dir.m_taggingEntries.put(Integer.parseInt(f[1]), line.split("\\s+", 3)[2]);
            else if (f[0].equals("map") && f.length == 4)
               dir.m_maps.add(new ServerPropertyMap(Integer.parseInt(f[1]), Integer.parseInt(f[2]), f[3]));
            else
               throw new NumberFormatException();
         }
         catch (NumberFormatException e)
         {
            throw new IOException(path + ":" + lineNo + ": not a resource directory entry: " + line);
         }
      }
      return dir;
   }

   public List<ResourceServerNode> nodes()
   {
      return Collections.unmodifiableList(m_nodes);
   }

   public List<PropertyDef> properties()
   {
      return Collections.unmodifiableList(m_properties);
   }

   /** Tagging entries: id to name. */
   public Map<Integer, String> taggingEntries()
   {
      return Collections.unmodifiableMap(m_taggingEntries);
   }

   public List<ServerPropertyMap> serverPropertyMaps()
   {
      return Collections.unmodifiableList(m_maps);
   }
}
