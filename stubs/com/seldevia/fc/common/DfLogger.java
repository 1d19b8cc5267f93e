/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.common;

import java.io.IOException;
import java.io.InputStream;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.ResourceBundle;

/**
 * Logger of the repository client: writes to standard error from the level given by the
 * setting dfc.log.level (TRACE, DEBUG, INFO, WARN, ERROR, FATAL; WARN by default), a system
 * property or an entry of dfc.properties on the class path.
 */
public final class DfLogger
{
   private static final String[] LEVELS = { "TRACE", "DEBUG", "INFO", "WARN", "ERROR", "FATAL" };
   private static final List<ResourceBundle> s_bundles = new ArrayList<ResourceBundle>();

   private DfLogger()
   {
   }

   private static Properties s_settings;

   /** The setting dfc.log.level: a system property, else the dfc.properties of the class path. */
   private static synchronized String level()
   {
      String level = System.getProperty("dfc.log.level");
      if (level != null)
         return level;
      if (s_settings == null)
      {
         s_settings = new Properties();
         try (InputStream in = DfLogger.class.getClassLoader().getResourceAsStream("dfc.properties"))
         {
            if (in != null)
               s_settings.load(in);
         }
         catch (IOException e)
         {
            // no settings: the default level
         }
      }
      return s_settings.getProperty("dfc.log.level", "WARN");
   }

   private static int threshold()
   {
      String level = level().trim().toUpperCase();
      for (int i = 0; i < LEVELS.length; i++)
         if (LEVELS[i].equals(level))
            return i;
      return 3;
   }

   private static void log(int level, Object source, String msg, Object[] params, Throwable t)
   {
      if (level < threshold())
         return;
      String text = msg == null ? "" : msg;
      synchronized (s_bundles)
      {
         for (ResourceBundle bundle : s_bundles)
            if (bundle.containsKey(text))
            {
               text = bundle.getString(text);
               break;
            }
      }
      if (params != null && params.length > 0)
         text = MessageFormat.format(text.replace("'", "''"), params);
      String name = source == null ? "" : (source instanceof Class ? ((Class<?>) source).getName() : source.getClass().getName());
      System.err.println(LEVELS[level] + " [" + name + "] " + text);
      if (t != null)
         t.printStackTrace();
   }

   public static void registerResourceBundle(ResourceBundle bundle)
   {
      synchronized (s_bundles)
      {
         if (!s_bundles.contains(bundle))
            s_bundles.add(bundle);
      }
   }

   public static boolean isDebugEnabled(Object source)
   {
      return threshold() <= 1;
   }

   public static boolean isInfoEnabled(Object source)
   {
      return threshold() <= 2;
   }

   public static boolean isWarnEnabled(Object source)
   {
      return threshold() <= 3;
   }

   public static void trace(Object source, String msg, Object[] params, Throwable t)
   {
      log(0, source, msg, params, t);
   }

   public static void debug(Object source, String msg, Object[] params, Throwable t)
   {
      log(1, source, msg, params, t);
   }

   public static void info(Object source, String msg, Object[] params, Throwable t)
   {
      log(2, source, msg, params, t);
   }

   public static void warn(Object source, String msg, Object[] params, Throwable t)
   {
      log(3, source, msg, params, t);
   }

   public static void error(Object source, String msg, Object[] params, Throwable t)
   {
      log(4, source, msg, params, t);
   }

   public static void fatal(Object source, String msg, Object[] params, Throwable t)
   {
      log(5, source, msg, params, t);
   }
}
