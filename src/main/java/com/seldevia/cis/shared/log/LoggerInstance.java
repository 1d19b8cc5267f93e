/*
 * Contract for a logging backend that Logger forwards its calls to: per-caller level checks,
 * debug, info, warn and error logging with optional throwables, and rendering an exception's stack
 * trace as text.
 */
package com.seldevia.cis.shared.log;

/*
 * Logging facility interface.
 */
public interface LoggerInstance
{
   boolean isDebugEnabled(Object caller);
   
   void logDebug(Object caller, String message);

   void logDebug(Object caller, String message, Throwable t);

   boolean isInfoEnabled(Object caller);

   void logInfo(Object caller, String message);

   boolean isWarnEnabled(Object caller);

   void logWarn(Object caller, String message);

   void logWarn(Object caller, String message, Throwable t);

   void logError(Object caller, String message);

   void logError(Object caller, Throwable t);

   void logError(Object caller, String message, Throwable t);

   String stack2string(Exception e);
}
