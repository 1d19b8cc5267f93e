/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource input service, written from the project's callers.
 */
package com.seldevia.bi.ris.api;

import com.seldevia.bi.bss.defs.IResourceInputEntry;
import com.seldevia.bi.bss.defs.IResourceProperty;
import com.seldevia.bi.bss.defs.IResourcePropertySet;
import com.seldevia.bi.bss.defs.ITaggingResultEntry;
import com.seldevia.bi.bss.defs.ITaggingResults;
import com.seldevia.bi.ris.defs.EmptyDocException;
import com.seldevia.bi.ris.defs.GeneralRisException;
import com.seldevia.bi.ris.defs.IResourceInputEntryWrapper;
import com.seldevia.bi.ris.textextractors.UnknownFormatException;
import com.seldevia.bi.services.resourcedir.ResourceDirectory;
import com.seldevia.bi.util.core.PropertyList;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Submits documents to the engine. The engine reads the document file's text and makes a catalog
 * entry holding as properties the given attributes that the resource directory defines as properties
 * (repeating values joined with "; ") and as tagging results the resource directory's tagging entries
 * whose names occur in the text (case ignored).
 */
public class DocSubmitter
{
   private final List<IResourceInputEntry> m_catalog = new ArrayList<IResourceInputEntry>();

   public DocSubmitter()
   {
   }

   public IResourceInputEntryWrapper makeResourceEntry(String path, int nodeId, int flags, PropertyList attrs)
      throws EmptyDocException, GeneralRisException, UnknownFormatException
   {
      ResourceDirectory dir;
      byte[] content;
      try
      {
         dir = ResourceDirectory.read();
         content = Files.readAllBytes(Paths.get(path));
      }
      catch (IOException e)
      {
         throw new GeneralRisException(e.toString());
      }
      if (dir.nodes().stream().noneMatch(n -> n.getId() == nodeId))
         throw new GeneralRisException("Unknown resource server node " + nodeId);
      for (byte b : content)
         if (b == 0)
            throw new UnknownFormatException("No text can be extracted from " + path);
      String text = new String(content, StandardCharsets.UTF_8).toLowerCase(Locale.ROOT);
      if (text.trim().length() == 0)
         throw new EmptyDocException("The document " + path + " has no text");

      final List<IResourceProperty> props = new ArrayList<IResourceProperty>();
      for (ResourceDirectory.PropertyDef def : dir.properties())
      {
         List<String> values = attrs.values(def.attribute);
         if (values.isEmpty())
            continue;
         try
         {
            props.add(new Property(def.id, values.size() > 1 ? IResourceProperty.kiStyleMultiValued : 0, def.type,
               String.join("; ", values), def.type == IResourceProperty.kiTypeInt ? Integer.parseInt(values.get(0).trim()) : 0));
         }
         catch (NumberFormatException e)
         {
            throw new GeneralRisException("Attribute " + def.attribute + " is not an int: " + values.get(0));
         }
      }
      final List<ITaggingResultEntry> tags = new ArrayList<ITaggingResultEntry>();
      for (Map.Entry<Integer, String> tagging : dir.taggingEntries().entrySet())
      {
         if (text.contains(tagging.getValue().toLowerCase(Locale.ROOT)))
         {
            final int id = tagging.getKey();
            tags.add(() -> id);
         }
      }

      final IResourceInputEntry entry = new IResourceInputEntry()
      {
         public IResourcePropertySet properties()
         {
            return new PropertyCursor(props);
         }

         public ITaggingResults taggingResults()
         {
            return new TaggingCursor(tags);
         }
      };
      synchronized (m_catalog)
      {
         m_catalog.add(entry);
      }
      return new IResourceInputEntryWrapper()
      {
         public int getAction()
         {
            return kiActionInsert;
         }

         public IResourceInputEntry getEntry()
         {
            return entry;
         }
      };
   }

   /** Removes the entry from the engine's catalog. */
   public void discardCatalogEntry(IResourceInputEntry entry)
   {
      synchronized (m_catalog)
      {
         m_catalog.remove(entry);
      }
   }

   private static final class Property implements IResourceProperty
   {
      private final int m_id;
      private final int m_style;
      private final int m_type;
      private final String m_strValue;
      private final int m_intValue;

      Property(int id, int style, int type, String strValue, int intValue)
      {
         m_id = id;
         m_style = style;
         m_type = type;
         m_strValue = strValue;
         m_intValue = intValue;
      }

      public int getPropDefId()
      {
         return m_id;
      }

      public int getStyle()
      {
         return m_style;
      }

      public int getType()
      {
         return m_type;
      }

      public String getStrValue()
      {
         return m_strValue;
      }

      public int getIntValue()
      {
         return m_intValue;
      }
   }

   private static class Cursor<T>
   {
      private final List<T> m_items;
      private int m_cursor = -1;

      Cursor(List<T> items)
      {
         m_items = items;
      }

      public T first()
      {
         m_cursor = -1;
         return next();
      }

      public T next()
      {
         m_cursor++;
         return m_cursor < m_items.size() ? m_items.get(m_cursor) : null;
      }
   }

   private static final class PropertyCursor extends Cursor<IResourceProperty> implements IResourcePropertySet
   {
      PropertyCursor(List<IResourceProperty> items)
      {
         super(items);
      }
   }

   private static final class TaggingCursor extends Cursor<ITaggingResultEntry> implements ITaggingResults
   {
      TaggingCursor(List<ITaggingResultEntry> items)
      {
         super(items);
      }
   }
}
