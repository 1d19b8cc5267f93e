package com.seldevia.cis.shared.log;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Facade for creating trace/logs. Uses the DFC logger when it is available, else a console-based logger.
 */
public class Logger
{
   /***
    * Prefix of the activity logger ids.
    */
   private static final String PROPERTY_ACTIVITY_LOG = "activity.";
   public static enum ActivityLevel
   {
      NORMAL("normal"),
      DETAILED("detailed");
      private final String m_logId;

      ActivityLevel(String logId)
      {
         // For example NORMAL gets the id "activity.normal". This String is passed as the caller,
         // so activity logging is keyed by id rather than by object.
         m_logId = PROPERTY_ACTIVITY_LOG + logId;
      }

      String getLogId()
      {
         return m_logId;
      }
   }

   /**
    * When activated, additional traces are prompted in the log files.
    */
   public static final String PROP_DETAILED_LOGS = "cis.log.detailed";
   /**
    * Read once at class load. Only "true", in any case, enables it, and later changes to the
    * system property are ignored.
    */
   public static final boolean DETAILED_LOGS_ENABLED = Boolean.getBoolean(PROP_DETAILED_LOGS);

   /*
    * Properties used to enable Trace Activity logs.
    */
   public static final String PROP_DETAILED_CATEGORY_LOG = "cis." + "log" + ".detailedLogsCategoryNames";
   /**
    * Also read once at class load, lowercased, and null when the property is unset.
    */
   public static final String DETAILED_CATEGORY_LOG_NAMES = System.getProperty(PROP_DETAILED_CATEGORY_LOG) == null ? null : System.getProperty(
         PROP_DETAILED_CATEGORY_LOG).toLowerCase();

   /**
    * Classes are tried in order and the first that loads wins. They are named as strings so this
    * class loads even when the DFC classes are absent.
    */
   private static final String[] LOGGER_NAMES = new String[] { "com.seldevia.cis.service.internal.adapter.dfc.DfcLogger" };

   /*
    * Logging facility to be used: the first loadable class of LOGGER_NAMES, or else an implementation based on
    * System.out/err.
    */
   private final static LoggerInstance LOGGER = createLogger();

   /**
    * @param caller the caller of the method; it can a class instance or an object.
    * @return true if the given component is debug activated; no more.
    */
   public static boolean isDebugEnabled(Object caller)
   {
      return LOGGER.isDebugEnabled(caller);
   }

   /**
    * Logs a debug message.
    */
   public static void logDebug(Object caller, String message)
   {
      LOGGER.logDebug(caller, message);
   }

   /**
    * Same as {@link #logDebug(Object, String)} but allows to specify an exception.
    */
   public static void logDebug(Object caller, String message, Throwable t)
   {
      LOGGER.logDebug(caller, message, t);
   }

   /**
    * @param activityLevel
    * @return true if the given logger instance is info activated.
    */
   public static boolean isActivityEnabled(ActivityLevel activityLevel)
   {
      // Checks the level's id rather than a caller object, matching logActivity.
      return LOGGER.isInfoEnabled(activityLevel.getLogId());
   }

   /**
    * Logs an activity message as info.
    * 
    * @param activityLevel
    * @param message
    */
   public static void logActivity(ActivityLevel activityLevel, String message)
   {
      LOGGER.logInfo(activityLevel.getLogId(), message);
   }

   /**
    * @param caller the caller of the method; it can a class instance or an object.
    * @return true if the component configuration is info activated.
    */
   public static boolean isInfoEnabled(Object caller)
   {
      return LOGGER.isInfoEnabled(caller);
   }

   /**
    * Logs an info message. The parameter <code>caller</code> is used to determine the logging component ; it can be
    * safely passed the currently running object.
    * 
    * @param caller the caller of the method; it can a class instance or an object.
    * @param message the message to log
    */
   public static void logInfo(Object caller, String message)
   {
      LOGGER.logInfo(caller, message);
   }

   /**
    * @param caller the caller of the method; it can a class instance or an object.
    * @return true if the given component is warn activated; no more.
    */
   public static boolean isWarnEnabled(Object caller)
   {
      return LOGGER.isWarnEnabled(caller);
   }

   /**
    * Logs a warning.
    * 
    * @see #logInfo(Object, String)
    */
   public static void logWarn(Object caller, String message)
   {
      LOGGER.logWarn(caller, message);
   }

   /**
    * Same as {@link #logWarn(Object, String)} but allows to specify an exception.
    */
   public static void logWarn(Object caller, String message, Throwable t)
   {
      LOGGER.logWarn(caller, message, t);
   }

   /**
    * Logs an error.
    * 
    * @param caller the caller of the method; it can a class instance or an object.
    * @param message the message to log
    */
   public static void logError(Object caller, String message)
   {
      LOGGER.logError(caller, message);
   }

   /**
    * Logs an error.
    * 
    * @param caller the caller of the method; it can a class instance or an object.
    * @param t the exception to log
    * @see #logWarn(Object, String)
    */
   public static void logError(Object caller, Throwable t)
   {
      LOGGER.logError(caller, t);
   }

   /**
    * Same as {@link #logError(Object, String)} but allows to specify an exception.
    */
   public static void logError(Object caller, String message, Throwable t)
   {
      LOGGER.logError(caller, message, t);
   }

   /**
    * Prints the message, then each frame on its own line, and logs it all as one message through
    * the plain error path.
    */
   public static void logError(Object caller, String message, StackTraceElement[] trace)
   {
      StringWriter sw = new StringWriter();
      PrintWriter pw = new PrintWriter(sw);
      pw.print(message);
      for (StackTraceElement elem : trace)
      {
         pw.println();
         pw.print(elem.toString());
      }
      LOGGER.logError(caller, sw.toString());
   }

   /**
    * Produce a string from the given exception stack (StackTrace).
    * 
    * @param e An exception
    */
   public static String stack2string(Exception e)
   {
      return LOGGER.stack2string(e);
   }

   /**
    * Not-found, access, instantiation and cast failures move on to the next name. Other errors
    * from loading or initialising the class are not caught and propagate into Logger's own
    * initialisation.
    */
   private static LoggerInstance createLogger()
   {
      for (String loggerName : LOGGER_NAMES)
      {
         try
         {
            // Needs a public no-argument constructor. Unchecked exceptions thrown by that
            // constructor propagate.
            return (LoggerInstance) Class.forName(loggerName).newInstance();
         }
         catch (ClassNotFoundException e)
         {
            // ignore
         }
         catch (IllegalAccessException e)
         {
         }
         catch (InstantiationException e)
         {
         }
         catch (ClassCastException e)
         {
            // ignore
         }
      }
      // default
      return new SimpleLogger();
   }
}
