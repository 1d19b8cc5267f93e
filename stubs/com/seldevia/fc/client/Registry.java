/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Settings and class-path files of the client:
 * - dfc.properties (optional; system properties win): dfc.data.dir, dfc.log.level;
 * - repository-classes.properties: type.&lt;type&gt;, service.&lt;interface&gt;, module.&lt;interface&gt; = class name;
 * - repository-types.txt: types loaded into a new docbase (see that file for its format).
 */
final class Registry
{
   static final String CLASSES_FILE = "repository-classes.properties";
   static final String TYPES_FILE = "repository-types.txt";

   private static Properties s_settings;
   private static Properties s_classes;

   private Registry()
   {
   }

   private static InputStream resource(String name)
   {
      ClassLoader loader = Thread.currentThread().getContextClassLoader();
      if (loader == null)
         loader = Registry.class.getClassLoader();
      return loader.getResourceAsStream(name);
   }

   private static synchronized Properties load(String name)
   {
      Properties props = new Properties();
      try (InputStream in = resource(name))
      {
         if (in != null)
            props.load(new InputStreamReader(in, StandardCharsets.UTF_8));
      }
      catch (IOException e)
      {
         throw new IllegalStateException("Cannot read " + name + ": " + e.getMessage(), e);
      }
      return props;
   }

   static synchronized String setting(String name, String defaultValue)
   {
      String value = System.getProperty(name);
      if (value != null)
         return value;
      if (s_settings == null)
         s_settings = load("dfc.properties");
      return s_settings.getProperty(name, defaultValue);
   }

   static File dataDir()
   {
      return new File(setting("dfc.data.dir", "cis-home/docbases")).getAbsoluteFile();
   }

   private static synchronized String className(String kind, String name)
   {
      if (s_classes == null)
         s_classes = load(CLASSES_FILE);
      return s_classes.getProperty(kind + "." + name);
   }

   static String typeClass(String typeName)
   {
      return className("type", typeName);
   }

   static Object instantiate(String kind, String name) throws DfException
   {
      String className = className(kind, name);
      if (className == null)
         throw new DfException("No " + kind + " is registered for " + name + " in " + CLASSES_FILE);
      return instantiate(className);
   }

   static Object instantiate(String className) throws DfException
   {
      try
      {
         ClassLoader loader = Thread.currentThread().getContextClassLoader();
         Class<?> cls = Class.forName(className, true, loader != null ? loader : Registry.class.getClassLoader());
         return cls.getDeclaredConstructor().newInstance();
      }
      catch (java.lang.reflect.InvocationTargetException e)
      {
         Throwable cause = e.getCause();
         if (cause instanceof DfException)
            throw (DfException) cause;
         throw new DfException("Cannot create " + className + ": " + cause, cause);
      }
      catch (ReflectiveOperationException | LinkageError e)
      {
         throw new DfException("Cannot create " + className + ": " + e, e);
      }
   }

   /** Lines of the types file, without comments and blank lines. */
   static List<String> typeLines() throws DfException
   {
      List<String> lines = new ArrayList<String>();
      try (InputStream in = resource(TYPES_FILE))
      {
         if (in == null)
            return lines;
         BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
         for (String line = reader.readLine(); line != null; line = reader.readLine())
         {
            int hash = line.indexOf('#');
            if (hash >= 0)
               line = line.substring(0, hash);
            if (line.trim().length() > 0)
               lines.add(line.trim());
         }
      }
      catch (IOException e)
      {
         throw new DfException("Cannot read " + TYPES_FILE, e);
      }
      return lines;
   }

}
