/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * The DQL of the client (the statements the project builds), parsed by recursive descent and run
 * over the docbase state:
 * - SELECT [DISTINCT] *|items FROM source[, source] [WHERE cond] [ORDER BY col, ...],
 *   items being [alias.]attr [AS name] or COUNT(*) [AS name]; a source is a type [(ALL)] [alias]
 *   (CURRENT versions only without (ALL)) or a registered table [owner.]name [alias];
 * - conditions: =, <>, LIKE, IN (values | subquery), AND, OR, NOT, parentheses,
 *   FOLDER('path'|ID('id')[, DESCEND]), TYPE(name), ANY;
 * - UPDATE type OBJECTS SET a = 'v'[, SET b = 'v'] WHERE cond (objects_updated);
 * - ALTER TYPE t SET DEFAULT ACL = 'name' (needs a superuser; for a type with subtypes also the
 *   session's ALLOW_BASE_TYPE_CHANGES);
 * - REGISTER TABLE [owner.]name (col type, ...) (superuser), UNREGISTER TABLE [owner.]name,
 *   INSERT INTO [owner.]name (cols) VALUES (values) (rows_inserted),
 *   DELETE FROM [owner.]name [WHERE cond] (rows_deleted).
 * Registered tables are listed as dm_registered objects named after the table.
 */
final class Dql
{
   /** Words that can follow a FROM source, which is therefore not an alias. */
   private static final Set<String> KEYWORDS = new HashSet<String>(Arrays.asList("where", "order", "objects"));

   // ================================================================ tokens

   private static final int ID = 0, STR = 1, NUM = 2, SYM = 3, END = 4;

   private static final class Tok
   {
      final int kind;
      final String text;

      Tok(int kind, String text)
      {
         this.kind = kind;
         this.text = text;
      }

      public String toString()
      {
         return kind == END ? "end of statement" : kind == STR ? "'" + text + "'" : text;
      }
   }

   private final String m_text;
   private final List<Tok> m_toks = new ArrayList<Tok>();
   private int m_pos;

   private Dql(String text) throws DfException
   {
      m_text = text;
      int i = 0;
      int n = text.length();
      while (i < n)
      {
         char c = text.charAt(i);
         if (Character.isWhitespace(c))
            i++;
         else if (c == '\'')
         {
            StringBuilder value = new StringBuilder();
            i++;
            while (true)
            {
               if (i >= n)
                  throw error("unterminated string");
               if (text.charAt(i) == '\'')
               {
                  if (i + 1 < n && text.charAt(i + 1) == '\'')
                  {
                     value.append('\'');
                     i += 2;
                     continue;
                  }
                  i++;
                  break;
               }
               value.append(text.charAt(i++));
            }
            m_toks.add(new Tok(STR, value.toString()));
         }
         else if (c == '"')
         {
            int end = text.indexOf('"', i + 1);
            if (end < 0)
               throw error("unterminated quoted name");
            m_toks.add(new Tok(ID, text.substring(i + 1, end).toLowerCase()));
            i = end + 1;
         }
         else if (Character.isDigit(c))
         {
            int start = i;
            while (i < n && Character.isDigit(text.charAt(i)))
               i++;
            m_toks.add(new Tok(NUM, text.substring(start, i)));
         }
         else if (Character.isLetter(c) || c == '_')
         {
            int start = i;
            while (i < n && (Character.isLetterOrDigit(text.charAt(i)) || text.charAt(i) == '_'))
               i++;
            m_toks.add(new Tok(ID, text.substring(start, i).toLowerCase()));
         }
         else if (text.startsWith("<>", i))
         {
            m_toks.add(new Tok(SYM, "<>"));
            i += 2;
         }
         else if ("(),*=.".indexOf(c) >= 0)
         {
            m_toks.add(new Tok(SYM, String.valueOf(c)));
            i++;
         }
         else
            throw error("unexpected character '" + c + "'");
      }
      m_toks.add(new Tok(END, ""));
   }

   private DfException error(String message)
   {
      return new DfException("DQL syntax error: " + message + " in: " + m_text);
   }

   private Tok peek()
   {
      return m_toks.get(m_pos);
   }

   private Tok peek(int ahead)
   {
      return m_toks.get(Math.min(m_pos + ahead, m_toks.size() - 1));
   }

   private boolean is(String word)
   {
      Tok tok = peek();
      return (tok.kind == ID || tok.kind == SYM) && tok.text.equals(word);
   }

   private boolean accept(String word)
   {
      if (!is(word))
         return false;
      m_pos++;
      return true;
   }

   private void expect(String word) throws DfException
   {
      if (!accept(word))
         throw error("expected " + word.toUpperCase() + " but found " + peek());
   }

   private String name() throws DfException
   {
      Tok tok = peek();
      if (tok.kind != ID)
         throw error("expected a name but found " + tok);
      m_pos++;
      return tok.text;
   }

   private String string() throws DfException
   {
      Tok tok = peek();
      if (tok.kind != STR)
         throw error("expected a quoted string but found " + tok);
      m_pos++;
      return tok.text;
   }

   // ================================================================ expressions

   /** Values of a row: one record per source (null for a source not joined yet). */
   private interface Operand
   {
      List<Object> values(List<HashMap<String, ArrayList<Object>>> row);

      /** The attribute the values come from, or null for a literal. */
      default AttrDef def()
      {
         return null;
      }

      default void bind(Ctx ctx) throws DfException
      {
      }

      /** Sources (indexes) that the operand reads. */
      default void sources(Set<Integer> into)
      {
      }
   }

   private interface Cond
   {
      boolean test(Ctx ctx, List<HashMap<String, ArrayList<Object>>> row) throws DfException;

      void bind(Ctx ctx) throws DfException;

      void sources(Set<Integer> into);
   }

   private static final class Literal implements Operand
   {
      final Object value;

      Literal(Object value)
      {
         this.value = value;
      }

      public List<Object> values(List<HashMap<String, ArrayList<Object>>> row)
      {
         return Collections.singletonList(value);
      }
   }

   private static final class Column implements Operand
   {
      final String alias;
      final String name;
      int source = -1;
      AttrDef def;

      Column(String alias, String name)
      {
         this.alias = alias;
         this.name = name;
      }

      public void bind(Ctx ctx) throws DfException
      {
         for (int i = 0; i < ctx.sources.size(); i++)
         {
            Source src = ctx.sources.get(i);
            if (alias != null ? alias.equals(src.alias) : src.layout.get(name) != null)
            {
               def = src.layout.get(name);
               if (def == null)
                  throw new DfException("DQL: attribute " + name + " does not exist in " + src.name);
               source = i;
               return;
            }
         }
         throw new DfException("DQL: unknown attribute " + (alias == null ? "" : alias + ".") + name);
      }

      public List<Object> values(List<HashMap<String, ArrayList<Object>>> row)
      {
         HashMap<String, ArrayList<Object>> rec = row.get(source);
         ArrayList<Object> list = rec == null ? null : rec.get(def.name);
         if (list == null)
            return def.repeating ? Collections.emptyList() : Collections.singletonList(Values.defaultValue(def.dataType));
         return list;
      }

      public AttrDef def()
      {
         return def;
      }

      public void sources(Set<Integer> into)
      {
         into.add(source);
      }
   }

   /** Converts a literal to the data type of the attribute it is compared with. */
   private static Object align(Object value, AttrDef def)
   {
      if (def == null || value == null)
         return value;
      try
      {
         Object converted = Values.convert(def.dataType, value);
         return def.dataType == IDfAttr.DM_ID ? ((String) converted).toLowerCase() : converted;
      }
      catch (RuntimeException e)
      {
         return value;
      }
   }

   /** = (equal true) or <> (equal false). */
   private static final class Compare implements Cond
   {
      final Operand left;
      final boolean equal;
      final Operand right;

      Compare(Operand left, boolean equal, Operand right)
      {
         this.left = left;
         this.equal = equal;
         this.right = right;
      }

      public boolean test(Ctx ctx, List<HashMap<String, ArrayList<Object>>> row) throws DfException
      {
         for (Object a : left.values(row))
            for (Object b : right.values(row))
            {
               Object x = left.def() == null ? align(a, right.def()) : a;
               Object y = right.def() == null ? align(b, left.def()) : b;
               if ((Values.compare(x, y) == 0) == equal)
                  return true;
            }
         return false;
      }

      public void bind(Ctx ctx) throws DfException
      {
         left.bind(ctx);
         right.bind(ctx);
      }

      public void sources(Set<Integer> into)
      {
         left.sources(into);
         right.sources(into);
      }
   }

   private static final class Like implements Cond
   {
      final Operand left;
      final Pattern pattern;

      Like(Operand left, String pattern)
      {
         this.left = left;
         StringBuilder regex = new StringBuilder();
         for (char c : pattern.toCharArray())
            regex.append(c == '%' ? ".*" : c == '_' ? "." : Pattern.quote(String.valueOf(c)));
         this.pattern = Pattern.compile(regex.toString(), Pattern.DOTALL);
      }

      public boolean test(Ctx ctx, List<HashMap<String, ArrayList<Object>>> row) throws DfException
      {
         for (Object value : left.values(row))
            if (pattern.matcher(Values.toStr(value)).matches())
               return true;
         return false;
      }

      public void bind(Ctx ctx) throws DfException
      {
         left.bind(ctx);
      }

      public void sources(Set<Integer> into)
      {
         left.sources(into);
      }
   }

   /** IN (values) or IN (subquery): the values, converted to the data type of the left attribute. */
   private static final class In implements Cond
   {
      final Operand left;
      final List<Object> list;
      final Select subquery;
      Set<Object> values;

      In(Operand left, List<Object> list, Select subquery)
      {
         this.left = left;
         this.list = list;
         this.subquery = subquery;
      }

      public boolean test(Ctx ctx, List<HashMap<String, ArrayList<Object>>> row) throws DfException
      {
         for (Object value : left.values(row))
            if (values.contains(value))
               return true;
         return false;
      }

      public void bind(Ctx ctx) throws DfException
      {
         left.bind(ctx);
         values = new HashSet<Object>();
         if (subquery == null)
         {
            for (Object value : list)
               values.add(align(value, left.def()));
            return;
         }
         Result result = subquery.run(ctx.state);
         if (result.columns.list.size() != 1)
            throw new DfException("DQL: a subquery of IN must select one attribute");
         String column = result.columns.list.get(0).name;
         for (HashMap<String, ArrayList<Object>> rec : result.rows)
            for (Object value : rec.get(column))
               values.add(align(value, left.def()));
      }

      public void sources(Set<Integer> into)
      {
         left.sources(into);
      }
   }

   private static final class Not implements Cond
   {
      final Cond inner;

      Not(Cond inner)
      {
         this.inner = inner;
      }

      public boolean test(Ctx ctx, List<HashMap<String, ArrayList<Object>>> row) throws DfException
      {
         return !inner.test(ctx, row);
      }

      public void bind(Ctx ctx) throws DfException
      {
         inner.bind(ctx);
      }

      public void sources(Set<Integer> into)
      {
         inner.sources(into);
      }
   }

   private static final class Logic implements Cond
   {
      final boolean and;
      final List<Cond> parts;

      Logic(boolean and, List<Cond> parts)
      {
         this.and = and;
         this.parts = parts;
      }

      public boolean test(Ctx ctx, List<HashMap<String, ArrayList<Object>>> row) throws DfException
      {
         for (Cond part : parts)
            if (part.test(ctx, row) != and)
               return !and;
         return and;
      }

      public void bind(Ctx ctx) throws DfException
      {
         for (Cond part : parts)
            part.bind(ctx);
      }

      public void sources(Set<Integer> into)
      {
         for (Cond part : parts)
            part.sources(into);
      }
   }

   /** FOLDER(...): the object of the first sysobject source is linked to the folder (or below it). */
   private static final class Folder implements Cond
   {
      final String spec;
      final boolean byId;
      final boolean descend;
      int source;
      Set<Object> folders;

      Folder(String spec, boolean byId, boolean descend)
      {
         this.spec = spec;
         this.byId = byId;
         this.descend = descend;
      }

      public boolean test(Ctx ctx, List<HashMap<String, ArrayList<Object>>> row)
      {
         for (Object folderId : State.list(row.get(source), "i_folder_id"))
            if (folders.contains(folderId))
               return true;
         return false;
      }

      public void bind(Ctx ctx) throws DfException
      {
         source = -1;
         for (int i = 0; i < ctx.sources.size() && source < 0; i++)
            if (ctx.sources.get(i).layout.get("i_folder_id") != null)
               source = i;
         if (source < 0)
            throw new DfException("DQL: FOLDER() needs a sysobject type in FROM");
         String id = byId ? spec.toLowerCase() : DfSession.idOfPath(ctx.state, spec);
         folders = new HashSet<Object>();
         if (id == null || !ctx.state.objects.containsKey(id))
            return;
         folders.add(id);
         if (!descend)
            return;
         boolean grown = true;
         while (grown)
         {
            grown = false;
            for (Map.Entry<String, HashMap<String, ArrayList<Object>>> entry : ctx.state.objects.entrySet())
               if (!folders.contains(entry.getKey())
                     && ctx.state.isSubTypeOf(State.str(entry.getValue(), "r_object_type"), "dm_folder"))
                  for (Object parent : State.list(entry.getValue(), "i_folder_id"))
                     if (folders.contains(parent))
                     {
                        folders.add(entry.getKey());
                        grown = true;
                        break;
                     }
         }
      }

      public void sources(Set<Integer> into)
      {
         into.add(source);
      }
   }

   /** TYPE(name): the object of the first source is of the type or a subtype. */
   private static final class TypeIs implements Cond
   {
      final String type;

      TypeIs(String type)
      {
         this.type = type;
      }

      public boolean test(Ctx ctx, List<HashMap<String, ArrayList<Object>>> row)
      {
         return ctx.state.isSubTypeOf(State.str(row.get(0), "r_object_type"), type);
      }

      public void bind(Ctx ctx) throws DfException
      {
         if (ctx.state.type(type) == null)
            throw new DfException("DQL: type " + type + " does not exist");
      }

      public void sources(Set<Integer> into)
      {
         into.add(0);
      }
   }

   private Cond condition() throws DfException
   {
      List<Cond> parts = new ArrayList<Cond>();
      parts.add(conjunction());
      while (accept("or"))
         parts.add(conjunction());
      return parts.size() == 1 ? parts.get(0) : new Logic(false, parts);
   }

   private Cond conjunction() throws DfException
   {
      List<Cond> parts = new ArrayList<Cond>();
      parts.add(negation());
      while (accept("and"))
         parts.add(negation());
      return parts.size() == 1 ? parts.get(0) : new Logic(true, parts);
   }

   private Cond negation() throws DfException
   {
      if (accept("not"))
         return new Not(negation());
      if (accept("("))
      {
         Cond cond = condition();
         expect(")");
         return cond;
      }
      if (is("folder") && peek(1).text.equals("("))
      {
         m_pos += 2;
         boolean byId = false;
         String spec;
         if (is("id") && peek(1).text.equals("("))
         {
            m_pos += 2;
            spec = string();
            expect(")");
            byId = true;
         }
         else
            spec = string();
         boolean descend = false;
         if (accept(","))
         {
            expect("descend");
            descend = true;
         }
         expect(")");
         return new Folder(spec, byId, descend);
      }
      if (is("type") && peek(1).text.equals("("))
      {
         m_pos += 2;
         String type = name();
         expect(")");
         return new TypeIs(type);
      }
      accept("any");
      Operand left = operand();
      if (accept("like"))
         return new Like(left, string());
      if (accept("in"))
      {
         expect("(");
         Cond in;
         if (is("select"))
            in = new In(left, null, select());
         else
         {
            List<Object> list = new ArrayList<Object>();
            do
               list.add(literal());
            while (accept(","));
            in = new In(left, list, null);
         }
         expect(")");
         return in;
      }
      boolean equal = accept("=");
      if (!equal && !accept("<>"))
         throw error("expected a comparison but found " + peek());
      return new Compare(left, equal, operand());
   }

   /** A quoted string or an integer. */
   private Object literal() throws DfException
   {
      Tok tok = peek();
      if (tok.kind != STR && tok.kind != NUM)
         throw error("expected a value but found " + tok);
      m_pos++;
      return tok.kind == STR ? tok.text : Integer.valueOf(tok.text);
   }

   private Column column() throws DfException
   {
      String first = name();
      return accept(".") ? new Column(first, name()) : new Column(null, first);
   }

   private Operand operand() throws DfException
   {
      return peek().kind == STR || peek().kind == NUM ? new Literal(literal()) : column();
   }

   // ================================================================ select

   /** A FROM source: a type or a registered table. */
   private static final class Source
   {
      String owner;
      String name;
      boolean all;
      String alias;
      TypeDef type;
      State.Table table;
      Layout layout;
   }

   private static final class Item
   {
      boolean count;
      Column column;
      boolean star;
      String as;
   }

   private static final class Ctx
   {
      final State state;
      final List<Source> sources;

      Ctx(State state, List<Source> sources)
      {
         this.state = state;
         this.sources = sources;
      }
   }

   private static final class Result
   {
      final Layout columns = new Layout();
      final List<HashMap<String, ArrayList<Object>>> rows = new ArrayList<HashMap<String, ArrayList<Object>>>();
   }

   private Source source() throws DfException
   {
      Source src = new Source();
      src.name = name();
      if (accept("."))
      {
         src.owner = src.name;
         src.name = name();
      }
      if (is("(") && peek(1).text.equals("all") && peek(2).text.equals(")"))
      {
         m_pos += 3;
         src.all = true;
      }
      if (peek().kind == ID && !KEYWORDS.contains(peek().text))
         src.alias = name();
      return src;
   }

   private static final class Select
   {
      boolean distinct;
      final List<Item> items = new ArrayList<Item>();
      final List<Source> from = new ArrayList<Source>();
      Cond where;
      final List<Column> order = new ArrayList<Column>();

      Result run(State state) throws DfException
      {
         List<Source> sources = new ArrayList<Source>();
         for (Source src : from)
         {
            Source bound = new Source();
            bound.owner = src.owner;
            bound.name = src.name;
            bound.all = src.all;
            bound.alias = src.alias;
            resolve(state, bound);
            sources.add(bound);
         }
         Ctx ctx = new Ctx(state, sources);
         // conditions on a single source filter it before the sources are joined
         List<Cond> conjuncts = new ArrayList<Cond>();
         if (where instanceof Logic && ((Logic) where).and)
            conjuncts.addAll(((Logic) where).parts);
         else if (where != null)
            conjuncts.add(where);
         for (Cond cond : conjuncts)
            cond.bind(ctx);
         List<List<HashMap<String, ArrayList<Object>>>> candidates = new ArrayList<List<HashMap<String, ArrayList<Object>>>>();
         List<Cond> joinConds = new ArrayList<Cond>();
         for (int i = 0; i < sources.size(); i++)
            candidates.add(records(state, sources.get(i)));
         for (Cond cond : conjuncts)
         {
            Set<Integer> used = new HashSet<Integer>();
            cond.sources(used);
            if (used.size() == 1 && sources.size() > 1)
            {
               int index = used.iterator().next();
               List<HashMap<String, ArrayList<Object>>> kept = new ArrayList<HashMap<String, ArrayList<Object>>>();
               List<HashMap<String, ArrayList<Object>>> row = new ArrayList<HashMap<String, ArrayList<Object>>>(
                     Collections.nCopies(sources.size(), (HashMap<String, ArrayList<Object>>) null));
               for (HashMap<String, ArrayList<Object>> rec : candidates.get(index))
               {
                  row.set(index, rec);
                  if (cond.test(ctx, row))
                     kept.add(rec);
               }
               candidates.set(index, kept);
            }
            else
               joinConds.add(cond);
         }
         List<List<HashMap<String, ArrayList<Object>>>> rows = new ArrayList<List<HashMap<String, ArrayList<Object>>>>();
         join(ctx, candidates, joinConds, new ArrayList<HashMap<String, ArrayList<Object>>>(), rows);
         return project(ctx, rows);
      }

      private void join(Ctx ctx, List<List<HashMap<String, ArrayList<Object>>>> candidates, List<Cond> conds,
            List<HashMap<String, ArrayList<Object>>> row, List<List<HashMap<String, ArrayList<Object>>>> out)
            throws DfException
      {
         if (row.size() == candidates.size())
         {
            for (Cond cond : conds)
               if (!cond.test(ctx, row))
                  return;
            out.add(new ArrayList<HashMap<String, ArrayList<Object>>>(row));
            return;
         }
         for (HashMap<String, ArrayList<Object>> rec : candidates.get(row.size()))
         {
            row.add(rec);
            join(ctx, candidates, conds, row, out);
            row.remove(row.size() - 1);
         }
      }

      private Result project(Ctx ctx, List<List<HashMap<String, ArrayList<Object>>>> rows) throws DfException
      {
         Result result = new Result();
         List<Operand> operands = new ArrayList<Operand>();
         for (Item item : items)
         {
            if (item.count)
            {
               if (items.size() != 1)
                  throw new DfException("DQL: COUNT(*) cannot be selected with other attributes (no GROUP BY)");
               String name = item.as != null ? item.as : "count(*)";
               result.columns.add(new AttrDef(name, IDfAttr.DM_INTEGER, false, 0));
               HashMap<String, ArrayList<Object>> rec = new HashMap<String, ArrayList<Object>>();
               rec.put(name, new ArrayList<Object>(Collections.singletonList(rows.size())));
               result.rows.add(rec);
               return result;
            }
            if (item.star)
            {
               for (int i = 0; i < ctx.sources.size(); i++)
               {
                  Source src = ctx.sources.get(i);
                  for (AttrDef def : src.layout.list)
                     if (result.columns.get(def.name) == null)
                     {
                        Column column = new Column(src.alias, def.name);
                        column.source = i;
                        column.def = def;
                        result.columns.add(def);
                        operands.add(column);
                     }
               }
               continue;
            }
            item.column.bind(ctx);
            AttrDef def = item.column.def;
            String name = item.as != null ? item.as : def.name;
            if (result.columns.get(name) != null)
               throw new DfException("DQL: attribute " + name + " is selected twice");
            result.columns.add(new AttrDef(name, def.dataType, def.repeating, def.length));
            operands.add(item.column);
         }
         for (Column column : order)
            column.bind(ctx);
         if (!order.isEmpty())
            Collections.sort(rows, (a, b) ->
            {
               for (int i = 0; i < order.size(); i++)
               {
                  Column column = order.get(i);
                  List<Object> x = column.values(a);
                  List<Object> y = column.values(b);
                  int c = Values.compare(x.isEmpty() ? null : x.get(0), y.isEmpty() ? null : y.get(0));
                  if (c != 0)
                     return c;
               }
               return 0;
            });
         Set<List<Object>> seen = new HashSet<List<Object>>();
         for (List<HashMap<String, ArrayList<Object>>> row : rows)
         {
            HashMap<String, ArrayList<Object>> rec = new HashMap<String, ArrayList<Object>>();
            List<Object> key = new ArrayList<Object>();
            for (int i = 0; i < operands.size(); i++)
            {
               ArrayList<Object> values = new ArrayList<Object>(operands.get(i).values(row));
               rec.put(result.columns.list.get(i).name, values);
               key.add(values);
            }
            if (!distinct || seen.add(key))
               result.rows.add(rec);
         }
         return result;
      }
   }

   private Select select() throws DfException
   {
      expect("select");
      Select select = new Select();
      select.distinct = accept("distinct");
      do
      {
         Item item = new Item();
         if (accept("*"))
            item.star = true;
         else if (is("count") && peek(1).text.equals("("))
         {
            m_pos += 2;
            expect("*");
            expect(")");
            item.count = true;
         }
         else
            item.column = column();
         if (accept("as"))
            item.as = name();
         select.items.add(item);
      }
      while (accept(","));
      expect("from");
      do
         select.from.add(source());
      while (accept(","));
      if (accept("where"))
         select.where = condition();
      if (accept("order"))
      {
         expect("by");
         do
            select.order.add(column());
         while (accept(","));
      }
      return select;
   }

   private static void resolve(State state, Source src) throws DfException
   {
      if (src.owner == null)
         src.type = state.type(src.name);
      if (src.type != null)
      {
         src.layout = src.type.layout;
         return;
      }
      src.table = state.tables.get(src.name);
      if (src.table == null)
         throw new DfException("DQL: type or registered table " + (src.owner == null ? "" : src.owner + ".") + src.name
               + " does not exist");
      src.layout = src.table.columns;
   }

   /** Records of a source: objects of the type (CURRENT versions without ALL), or table rows. */
   private static List<HashMap<String, ArrayList<Object>>> records(State state, Source src)
   {
      List<HashMap<String, ArrayList<Object>>> records = new ArrayList<HashMap<String, ArrayList<Object>>>();
      if (src.table != null)
      {
         for (Object[] row : src.table.rows)
            records.add(tableRecord(src.table, row));
         return records;
      }
      for (HashMap<String, ArrayList<Object>> rec : state.objects.values())
         if (state.isSubTypeOf(State.str(rec, "r_object_type"), src.type.name) && (src.all || DfSession.isCurrent(rec)))
            records.add(rec);
      return records;
   }

   private static HashMap<String, ArrayList<Object>> tableRecord(State.Table table, Object[] row)
   {
      HashMap<String, ArrayList<Object>> rec = new HashMap<String, ArrayList<Object>>();
      for (int i = 0; i < table.columns.list.size(); i++)
         rec.put(table.columns.list.get(i).name, new ArrayList<Object>(Collections.singletonList(row[i])));
      return rec;
   }

   // ================================================================ statements

   private static DfCollection single(DfSession session, String column, int value)
   {
      Layout layout = new Layout();
      layout.add(new AttrDef(column, IDfAttr.DM_INTEGER, false, 0));
      HashMap<String, ArrayList<Object>> rec = new HashMap<String, ArrayList<Object>>();
      rec.put(column, new ArrayList<Object>(Collections.singletonList(value)));
      return new DfCollection(session, layout, new ArrayList<HashMap<String, ArrayList<Object>>>(Collections.singletonList(rec)));
   }

   private void end() throws DfException
   {
      if (peek().kind != END)
         throw error("unexpected " + peek());
   }

   static IDfCollection execute(DfSession session, String dql) throws DfException
   {
      Dql parser = new Dql(dql);
      if (parser.is("select"))
      {
         Select select = parser.select();
         parser.end();
         Result result = session.read(state -> select.run(state));
         return new DfCollection(session, result.columns, result.rows);
      }
      if (parser.accept("update"))
         return parser.update(session);
      if (parser.accept("delete"))
         return parser.delete(session);
      if (parser.accept("insert"))
         return parser.insert(session);
      if (parser.accept("register"))
         return parser.register(session);
      if (parser.accept("unregister"))
         return parser.unregister(session);
      if (parser.accept("alter"))
         return parser.alter(session);
      throw parser.error("unknown statement");
   }

   /** Ids of the objects that match "type [where cond]", in docbase order. */
   static List<String> qualify(DfSession session, String qualification) throws DfException
   {
      Dql parser = new Dql("select r_object_id from " + qualification);
      Select select = parser.select();
      parser.end();
      return session.read(state ->
      {
         List<String> ids = new ArrayList<String>();
         for (HashMap<String, ArrayList<Object>> rec : select.run(state).rows)
            ids.add(Values.toStr(rec.get("r_object_id").get(0)));
         return ids;
      });
   }

   private IDfCollection update(DfSession session) throws DfException
   {
      Source target = source();
      expect("objects");
      List<String> attrs = new ArrayList<String>();
      List<String> values = new ArrayList<String>();
      do
      {
         expect("set");
         attrs.add(name());
         expect("=");
         values.add(string());
      }
      while (accept(","));
      expect("where");
      Cond where = condition();
      end();
      String user = session.getLoginUserName();
      Integer count = (Integer) session.write(state ->
      {
         Source src = new Source();
         src.name = target.name;
         src.all = target.all;
         resolve(state, src);
         if (src.type == null)
            throw new DfException("DQL: UPDATE needs a type: " + target.name);
         Ctx ctx = new Ctx(state, Collections.singletonList(src));
         where.bind(ctx);
         List<AttrDef> defs = new ArrayList<AttrDef>();
         for (String attr : attrs)
         {
            AttrDef def = src.layout.get(attr);
            if (def == null)
               throw new DfException("DQL: attribute " + attr + " does not exist in " + src.name);
            defs.add(def);
         }
         List<HashMap<String, ArrayList<Object>>> matched = new ArrayList<HashMap<String, ArrayList<Object>>>();
         for (HashMap<String, ArrayList<Object>> rec : records(state, src))
            if (where.test(ctx, Collections.singletonList(rec)))
               matched.add(rec);
         for (HashMap<String, ArrayList<Object>> rec : matched)
         {
            HashMap<String, ArrayList<Object>> changed = DfSession.copy(rec);
            for (int i = 0; i < defs.size(); i++)
               DfSession.set(changed, defs.get(i).name, Values.convert(defs.get(i), values.get(i)));
            DfSession.set(changed, "i_vstamp", DfSession.vstamp(rec) + 1);
            if (changed.containsKey("r_modify_date"))
            {
               DfSession.set(changed, "r_modify_date", System.currentTimeMillis());
               DfSession.set(changed, "r_modifier", user);
            }
            DfSession.checkLinks(state, changed);
            state.objects.put(State.str(rec, "r_object_id"), changed);
         }
         return matched.size();
      });
      return single(session, "objects_updated", count);
   }

   private State.Table table(State state, String name) throws DfException
   {
      State.Table table = state.tables.get(name);
      if (table == null)
         throw new DfException("DQL: registered table " + name + " does not exist");
      return table;
   }

   private String tableName() throws DfException
   {
      String name = name();
      if (accept("."))
         name = name();
      return name;
   }

   private IDfCollection delete(DfSession session) throws DfException
   {
      expect("from");
      String name = tableName();
      Cond where = accept("where") ? condition() : null;
      end();
      Integer count = (Integer) session.write(state ->
      {
         State.Table table = table(state, name);
         Source src = new Source();
         src.name = name;
         src.table = table;
         src.layout = table.columns;
         Ctx ctx = new Ctx(state, Collections.singletonList(src));
         if (where != null)
            where.bind(ctx);
         int deleted = 0;
         for (int i = table.rows.size() - 1; i >= 0; i--)
            if (where == null || where.test(ctx, Collections.singletonList(tableRecord(table, table.rows.get(i)))))
            {
               table.rows.remove(i);
               deleted++;
            }
         return deleted;
      });
      return single(session, "rows_deleted", count);
   }

   private IDfCollection insert(DfSession session) throws DfException
   {
      expect("into");
      String name = tableName();
      List<String> columns = new ArrayList<String>();
      expect("(");
      do
         columns.add(name());
      while (accept(","));
      expect(")");
      expect("values");
      expect("(");
      List<Object> values = new ArrayList<Object>();
      do
         values.add(literal());
      while (accept(","));
      expect(")");
      end();
      if (columns.size() != values.size())
         throw error(columns.size() + " columns but " + values.size() + " values");
      session.write(state ->
      {
         State.Table table = table(state, name);
         Object[] row = new Object[table.columns.list.size()];
         for (int i = 0; i < row.length; i++)
            row[i] = Values.defaultValue(table.columns.list.get(i).dataType);
         for (int i = 0; i < columns.size(); i++)
         {
            int index = table.columns.indexOf(columns.get(i));
            if (index < 0)
               throw new DfException("DQL: column " + columns.get(i) + " does not exist in " + name);
            row[index] = Values.convert(table.columns.list.get(index), values.get(i));
         }
         table.rows.add(row);
         return null;
      });
      return single(session, "rows_inserted", 1);
   }

   private static void requireSuperUser(State state, DfSession session, String what) throws DfException
   {
      if (!DfSession.isSuperUser(state, session.m_user))
         throw new DfException(what + " needs a superuser; " + session.m_user + " is not one");
   }

   private IDfCollection register(DfSession session) throws DfException
   {
      expect("table");
      String tableName = tableName();
      List<AttrDef> columns = new ArrayList<AttrDef>();
      expect("(");
      do
      {
         String column = name();
         String type = name();
         int length = 0;
         if (accept("("))
         {
            Tok tok = peek();
            if (tok.kind != NUM)
               throw error("expected a length but found " + tok);
            m_pos++;
            length = Integer.parseInt(tok.text);
            expect(")");
         }
         int dataType = AttrDef.dataTypeOf(type);
         if (dataType < 0)
            throw error("unknown column type " + type);
         if (dataType == IDfAttr.DM_STRING && length <= 0)
            throw error("column " + column + " needs a length");
         columns.add(new AttrDef(column, dataType, false, length));
      }
      while (accept(","));
      expect(")");
      end();
      String id = session.m_docbase.newId(Docbase.TAG_REGISTERED);
      String user = session.getLoginUserName();
      session.write(state ->
      {
         requireSuperUser(state, session, "REGISTER TABLE");
         if (state.tables.containsKey(tableName))
            throw new DfException("DQL: table " + tableName + " is already registered");
         State.Table table = new State.Table();
         for (AttrDef column : columns)
         {
            if (table.columns.get(column.name) != null)
               throw new DfException("DQL: column " + column.name + " is given twice");
            table.columns.add(column);
         }
         HashMap<String, ArrayList<Object>> rec = DfSession.newRecord(state, "dm_registered", user);
         DfSession.set(rec, "r_object_id", id);
         DfSession.set(rec, "i_chronicle_id", id);
         DfSession.set(rec, "object_name", tableName);
         state.tables.put(tableName, table);
         state.objects.put(id, rec);
         return null;
      });
      Layout layout = new Layout();
      layout.add(new AttrDef("new_object_id", IDfAttr.DM_ID, false, 0));
      HashMap<String, ArrayList<Object>> rec = new HashMap<String, ArrayList<Object>>();
      rec.put("new_object_id", new ArrayList<Object>(Collections.singletonList(id)));
      return new DfCollection(session, layout, new ArrayList<HashMap<String, ArrayList<Object>>>(Collections.singletonList(rec)));
   }

   private IDfCollection unregister(DfSession session) throws DfException
   {
      expect("table");
      String name = tableName();
      end();
      session.write(state ->
      {
         requireSuperUser(state, session, "UNREGISTER TABLE");
         table(state, name);
         state.tables.remove(name);
         state.objects.values().removeIf(rec -> State.str(rec, "r_object_type").equals("dm_registered")
               && State.str(rec, "object_name").equals(name));
         return null;
      });
      return single(session, "result", 1);
   }

   private IDfCollection alter(DfSession session) throws DfException
   {
      expect("type");
      String typeName = name();
      expect("set");
      expect("default");
      expect("acl");
      expect("=");
      String aclName = string();
      end();
      boolean allowBaseTypeChanges = session.allowsBaseTypeChanges();
      session.write(state ->
      {
         requireSuperUser(state, session, "ALTER TYPE");
         TypeDef type = state.type(typeName);
         if (type == null)
            throw new DfException("DQL: type " + typeName + " does not exist");
         for (TypeDef other : state.types.values())
            if (other.superName.equals(type.name) && !allowBaseTypeChanges)
               throw new DfException("DQL: type " + typeName + " has subtypes; ALTER TYPE needs ALLOW_BASE_TYPE_CHANGES");
         String aclId = DfSession.find(state, "dm_acl", "object_name", aclName);
         if (aclId == null)
            throw new DfException("DQL: ACL " + aclName + " does not exist");
         type.defaultAclName = aclName;
         type.defaultAclDomain = State.str(state.objects.get(aclId), "owner_name");
         return null;
      });
      return single(session, "result", 1);
   }
}
