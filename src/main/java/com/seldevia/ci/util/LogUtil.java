package com.seldevia.ci.util;

import com.seldevia.fc.common.DfLogger;

/**
 * A convenience wrapper around the Documentum DfLogger.
 * <p>
 * These methods mimic those in the static com.seldevia.fc.common.DfLogger
 * class.
 */
public class LogUtil {

	/**
	 * Log a fatal message to the specified logger.
	 */
	public static void fatal(Object oSource, String strMsgId,
			String[] oParams, Throwable e) {
		// Null oParams or e are passed straight through; how they are handled is up to DfLogger.
		DfLogger.fatal(oSource, strMsgId, oParams, e);
	}

	/**
	 * Log an error message to the specified logger.
	 */
	public static void error(Object oSource, String strMsgId,
			String[] oParams, Throwable e) {
		DfLogger.error(oSource, strMsgId, oParams, e);
	}

	/**
	 * Log a warning message to the specified logger.
	 */
	public static void warn(Object oSource, String strMsgId, String[] oParams,
			Throwable e) {
		DfLogger.warn(oSource, strMsgId, oParams, e);
	}

	/**
	 * Passes its arguments to DfLogger.info unchanged; like every method in this class it adds no
	 * level check or formatting of its own.
	 */
	public static void info(Object oSource, String strMsgId,
			String[] oParams, Throwable e) {
		DfLogger.info(oSource, strMsgId, oParams, e);
	}

	public static void debug(Object oSource, String strMsgId,
			String[] oParams, Throwable e) {
		DfLogger.debug(oSource, strMsgId, oParams, e);
	}

	public static void trace(Object oSource, String strMsgId,
			String[] oParams, Throwable e) {
		DfLogger.trace(oSource, strMsgId, oParams, e);
	}
}
