/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client.qb;

import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.DfUtil;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/**
 * Query builder. File format: a first line "querybuilder 1", then lines of tab-separated fields
 * (backslash escapes tab, newline and backslash):
 * "type TYPE", "display ATTR", "line GROUP and|or OP ATTR VALUE",
 * "location DC_FOLDERID|DC_PATH ID PATH true|false".
 */
public class DfQueryMgr implements IDfQueryMgr
{
   private static final String HEADER = "querybuilder 1";

   private IDfSession m_session;
   private String m_type;
   private final List<String> m_display = new ArrayList<String>();
   private final List<Line> m_lines = new ArrayList<Line>();
   private final List<Location> m_locations = new ArrayList<Location>();

   private static final class Line implements IDfAttrLine
   {
      int group;
      String logicOp;
      int op = 1;
      String attr = "";
      String value = "";

      public void setAttr(String attr)
      {
         this.attr = attr;
      }

      public String getAttr()
      {
         return attr;
      }

      public void setRelationalOp(int op)
      {
         this.op = op;
      }

      public int getRelationalOp()
      {
         return op;
      }

      public void setValue(String value)
      {
         this.value = value;
      }

      public String getValue()
      {
         return value;
      }

      public int getGroupID()
      {
         return group;
      }

      public String getLogicOp()
      {
         return logicOp;
      }
   }

   private static final class Location implements IDfQueryLocation
   {
      String type = "DC_PATH";
      String id = "";
      String path = "";
      boolean descend;

      public void setLocationType(String type)
      {
         this.type = type;
      }

      public String getLocationType()
      {
         return type;
      }

      public void setObjectId(String id)
      {
         this.id = id;
      }

      public String getObjectId()
      {
         return id;
      }

      public void setPath(String path)
      {
         this.path = path;
      }

      public String getPath()
      {
         return path;
      }

      public void setDescend(boolean descend)
      {
         this.descend = descend;
      }

      public boolean isDescend()
      {
         return descend;
      }
   }

   public void initialize(IDfSession session) throws DfException
   {
      m_session = session;
   }

   private static int position(int position, int size)
   {
      return position < 0 || position > size ? size : position;
   }

   public void removeAll()
   {
      m_type = null;
      m_lines.clear();
   }

   public void removeAllLocations()
   {
      m_locations.clear();
   }

   public void removeAllDisplayAttrs()
   {
      m_display.clear();
   }

   /** The queries keep no sort attributes: nothing to remove. */
   public void removeAllSortAttrs()
   {
   }

   /** Adds a display attribute; the width only matters to a display of the results. */
   public void insertDisplayAttr(int position, String attr, int width)
   {
      m_display.add(position(position, m_display.size()), attr);
   }

   public int setObjectType(String type)
   {
      try
      {
         if (type == null || m_session == null || m_session.getType(type) == null)
            return -1;
      }
      catch (DfException e)
      {
         return -1;
      }
      m_type = type;
      return 0;
   }

   public String getObjectType()
   {
      return m_type;
   }

   public IDfAttrLine insertAttrLine(int groupId, int position, int logicOp)
   {
      Line line = new Line();
      line.group = groupId;
      line.logicOp = logicOp == 1 ? "or" : "and";
      m_lines.add(position(position, m_lines.size()), line);
      return line;
   }

   public int getAttrLineCount()
   {
      return m_lines.size();
   }

   public IDfAttrLine getAttrLine(int index, int firstGroup)
   {
      List<Line> lines = new ArrayList<Line>();
      for (Line line : m_lines)
         if (line.group >= firstGroup)
            lines.add(line);
      return index >= 0 && index < lines.size() ? lines.get(index) : null;
   }

   public IDfQueryLocation insertLocation(int position)
   {
      Location location = new Location();
      m_locations.add(position(position, m_locations.size()), location);
      return location;
   }

   public int getLocationCount()
   {
      return m_locations.size();
   }

   public IDfQueryLocation getLocation(int index)
   {
      return index >= 0 && index < m_locations.size() ? m_locations.get(index) : null;
   }

   public String getDQL() throws DfException
   {
      if (m_type == null)
         throw new DfException("The query has no object type");
      StringBuilder dql = new StringBuilder("select ");
      boolean star = false;
      List<String> attrs = new ArrayList<String>();
      for (String display : m_display)
         if (display.equals("*"))
            star = true;
         else if (!attrs.contains(display))
            attrs.add(display);
      if (star || attrs.isEmpty())
         dql.append("*");
      else
      {
         if (!attrs.contains("r_object_id"))
            attrs.add(0, "r_object_id");
         dql.append(String.join(", ", attrs));
      }
      dql.append(" from ").append(m_type);
      List<String> conditions = new ArrayList<String>();
      StringBuilder lines = new StringBuilder();
      int group = Integer.MIN_VALUE;
      for (Line line : m_lines)
      {
         String value = DfUtil.toQuotedString(line.value);
         String condition;
         if (line.op == 1 || line.op == 2)
            condition = line.attr + (line.op == 1 ? " = " : " <> ") + value;
         else if (line.op == 8)
            condition = "any " + line.attr + " = " + value;
         else if (line.op == 9)
            condition = "not (any " + line.attr + " = " + value + ")";
         else
            throw new DfException("Invalid relational operator " + line.op + " for " + line.attr);
         if (lines.length() > 0)
            lines.append(line.group != group ? ") " + line.logicOp + " (" : " " + line.logicOp + " ");
         else
            lines.append("(");
         lines.append(condition);
         group = line.group;
      }
      if (lines.length() > 0)
         conditions.add("(" + lines + "))");
      List<String> folders = new ArrayList<String>();
      for (Location location : m_locations)
      {
         String folder = location.type.equals("DC_FOLDERID") ? "id(" + DfUtil.toQuotedString(location.id) + ")"
               : DfUtil.toQuotedString(location.path);
         folders.add("folder(" + folder + (location.descend ? ", descend" : "") + ")");
      }
      if (!folders.isEmpty())
         conditions.add("(" + String.join(" or ", folders) + ")");
      if (!conditions.isEmpty())
         dql.append(" where ").append(String.join(" and ", conditions));
      return dql.toString();
   }

   private static String escape(String text)
   {
      return text == null ? "" : text.replace("\\", "\\\\").replace("\t", "\\t").replace("\n", "\\n");
   }

   private static String unescape(String text)
   {
      StringBuilder out = new StringBuilder();
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         if (c == '\\' && i + 1 < text.length())
         {
            char next = text.charAt(++i);
            out.append(next == 't' ? '\t' : next == 'n' ? '\n' : next);
         }
         else
            out.append(c);
      }
      return out.toString();
   }

   public boolean save(String fileName) throws DfException
   {
      List<String> out = new ArrayList<String>();
      out.add(HEADER);
      if (m_type != null)
         out.add("type\t" + escape(m_type));
      for (String display : m_display)
         out.add("display\t" + escape(display));
      for (Line line : m_lines)
         out.add("line\t" + line.group + "\t" + line.logicOp + "\t" + line.op + "\t" + escape(line.attr) + "\t"
               + escape(line.value));
      for (Location location : m_locations)
         out.add("location\t" + escape(location.type) + "\t" + escape(location.id) + "\t" + escape(location.path) + "\t"
               + location.descend);
      try
      {
         Files.write(Paths.get(fileName), out, StandardCharsets.UTF_8);
         return true;
      }
      catch (IOException e)
      {
         return false;
      }
   }

   /** Reads a saved query; false (and nothing changed) when the file cannot be read or is not one. */
   public boolean open(String fileName) throws DfException
   {
      List<String> lines;
      try
      {
         lines = Files.readAllLines(Paths.get(fileName), StandardCharsets.UTF_8);
      }
      catch (IOException e)
      {
         return false;
      }
      if (lines.isEmpty() || !lines.get(0).equals(HEADER))
         return false;
      DfQueryMgr read = new DfQueryMgr();
      try
      {
         for (String text : lines.subList(1, lines.size()))
         {
            if (text.length() == 0)
               continue;
            String[] f = text.split("\t", -1);
            for (int i = 0; i < f.length; i++)
               f[i] = unescape(f[i]);
            switch (f[0])
            {
               case "type":
                  read.m_type = f[1];
                  break;
               case "display":
                  read.m_display.add(f[1]);
                  break;
               case "line":
               {
                  Line line = new Line();
                  line.group = Integer.parseInt(f[1]);
                  line.logicOp = f[2];
                  line.op = Integer.parseInt(f[3]);
                  line.attr = f[4];
                  line.value = f[5];
                  read.m_lines.add(line);
                  break;
               }
               case "location":
               {
                  Location location = new Location();
                  location.type = f[1];
                  location.id = f[2];
                  location.path = f[3];
                  location.descend = Boolean.parseBoolean(f[4]);
                  read.m_locations.add(location);
                  break;
               }
               default:
                  return false;
            }
         }
      }
      catch (RuntimeException e)
      {
         return false;
      }
      m_type = read.m_type;
      m_display.clear();
      m_display.addAll(read.m_display);
      m_lines.clear();
      m_lines.addAll(read.m_lines);
      m_locations.clear();
      m_locations.addAll(read.m_locations);
      return true;
   }
}
