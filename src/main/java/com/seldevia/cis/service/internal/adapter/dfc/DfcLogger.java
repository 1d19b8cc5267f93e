/*
 * Forwards each LoggerInstance call to the matching static DfLogger method, passing the caller
 * through and null as the third argument. Shorter overloads call the form that takes a Throwable,
 * passing null, and each method that reaches DfLogger first replaces a null message with an empty
 * string.
 */
package com.seldevia.cis.service.internal.adapter.dfc;

import com.seldevia.cis.shared.log.LoggerInstance;
import com.seldevia.cis.shared.log.SimpleLogger;
import com.seldevia.fc.common.DfLogger;

/**
 * Adapter to forward com.seldevia.cis.log.Logger to DfLogger.
 */
public class DfcLogger implements LoggerInstance
{
	static {
		// Assert that DfcLogger class name has not changed since it is accessed based on old name by com.seldevia.cis.log.Logger
		assert DfcLogger.class.getName().equals("com.seldevia.cis.service.internal.adapter.dfc.DfcLogger") : DfcLogger.class + " class name has changed but it is accessed based on old name by com.seldevia.cis.log.Logger";
	}

	public boolean isDebugEnabled(Object caller)
	{
		return DfLogger.isDebugEnabled(caller);
	}
	
	public void logDebug(Object caller, String message)
	{
		logDebug(caller, message, null);
	}	
	
	public void logDebug(Object caller, String message, Throwable t)
	{
		// Null messages become empty strings, so DfLogger never receives a null message.
		if (message == null)
		{
			message = "";
		}
		
		DfLogger.debug(caller, message, null, t);
	}

	public boolean isInfoEnabled(Object caller)
	{
		return DfLogger.isInfoEnabled(caller);
	}

	public void logInfo(Object caller, String message)
	{
		if (message == null)
		{
			message = "";
		}

		// logInfo has no Throwable overload, so null is passed where an exception would go.
		DfLogger.info(caller, message, null, null);
	}

	public boolean isWarnEnabled(Object caller)
	{
		return DfLogger.isWarnEnabled(caller);
	}

	public void logWarn(Object caller, String message)
	{
		logWarn(caller, message, null);
	}

	public void logWarn(Object caller, String message, Throwable t)
	{
		if (message == null)
		{
			message = "";
		}

		DfLogger.warn(caller, message, null, t);
	}

	public void logError(Object caller, String message)
	{
		logError(caller, message, null);
	}

	public void logError(Object caller, Throwable t)
	{
		// getMessage() may return null, for example for an exception built without a message; the
		// three-argument overload then logs an empty string with the stack.
		logError(caller, t.getMessage(), t);
	}

	public void logError(Object caller, String message, Throwable t)
	{
		if (message == null)
		{
			message = "";
		}

		DfLogger.error(caller, message, null, t);
	}

	public String stack2string(Exception e)
	{
		// A new SimpleLogger is created on every call just to format the stack.
		return new SimpleLogger().stack2string(e);
	}
}
