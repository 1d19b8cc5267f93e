/*
 * Prints log messages to the console. Every log method ends in trace, which drops the message when
 * its level is off, prints "LEVEL: message" to System.out for debug and info or System.err for
 * warn and error, then any throwable's stack trace. The caller argument is ignored, and level
 * switches live in the enum, so they are shared by all instances.
 */
package com.seldevia.cis.shared.log;

import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;

public class SimpleLogger implements LoggerInstance
{
   public static enum LogType
   {
      DEBUG("cis.yvv.debugEnabled", true), INFO("cis.yvv.infoEnabled", true), WARN("cis.yvv.warnEnabled", true), ERROR(
            "cis.yvv.errorDisabled", false);

      private boolean m_isEnabled;

      LogType(String propertyName, boolean propertyPositive)
      {
         // Boolean.getBoolean yields false for an unset property, so with no properties set DEBUG,
         // INFO and WARN compare false with true and start disabled, while ERROR compares false
         // with false and starts enabled; setting its property to true turns it off.
         m_isEnabled = (Boolean.getBoolean(propertyName) == propertyPositive);
      }

      public boolean isEnabled()
      {
         return m_isEnabled;
      }

      public void setEnabled(boolean enabled)
      {
         m_isEnabled = enabled;
      }
   }

   public boolean isDebugEnabled(Object caller)
   {
      return LogType.DEBUG.isEnabled();
   }

   public void logDebug(Object caller, String message)
   {
      logDebug(caller, message, null);
   }

   public void logDebug(Object caller, String message, Throwable t)
   {
      trace(LogType.DEBUG, message, t);
   }

   public boolean isInfoEnabled(Object caller)
   {
      return LogType.INFO.isEnabled();
   }

   public void logInfo(Object caller, String message)
   {
      trace(LogType.INFO, message, null);
   }

   public boolean isWarnEnabled(Object caller)
   {
      return LogType.WARN.isEnabled();
   }

   public void logWarn(Object caller, String message)
   {
      logWarn(caller, message, null);
   }

   public void logWarn(Object caller, String message, Throwable t)
   {
      trace(LogType.WARN, message, t);
   }

   public void logError(Object caller, String message)
   {
      logError(caller, message, null);
   }

   public void logError(Object caller, Throwable t)
   {
      // The message is taken from t, so t must not be null.
      trace(LogType.ERROR, t.getMessage(), t);
   }

   public void logError(Object caller, String message, Throwable t)
   {
      trace(LogType.ERROR, message, t);
   }

   public String stack2string(Exception e)
   {
      try
      {
         StringWriter sw = new StringWriter();
         PrintWriter pw = new PrintWriter(sw);
         e.printStackTrace(pw);
         return sw.toString();
      }
      catch (Exception e2)
      {
         return "???? BIG BUG!!!";
      }
   }

   private static void trace(LogType logType, String message, Throwable t)
   {
      if (!logType.isEnabled())
         return;
      

      PrintStream printStream;
      
      switch (logType) 
      {
      case DEBUG:
      case INFO:
         printStream = System.out;
         break;
      case WARN:
      case ERROR:
         printStream = System.err;
         break;
      default:
         // All four constants are matched above; this branch is reached only if one is added
         // without a case.
         assert false : "Unsupported log type (" + logType + ")";
         printStream = System.err;
      }
      // print to the console
      printStream.println(logType + ": " + message);
      if (t != null)
         t.printStackTrace(printStream);
   }
}
