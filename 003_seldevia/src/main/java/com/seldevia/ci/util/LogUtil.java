/*
 * Forwards each logging call to DfLogger at the matching level, passing the source object,
 * message, parameter array and throwable through unchanged. Every level is a one-line static
 * delegate with no state, filtering or formatting of its own, so output depends entirely on
 * DfLogger's configuration.
 */
package com.seldevia.ci.util;

import com.seldevia.fc.common.DfLogger;

public class LogUtil {

    public static void fatal(Object source, String message, String[] params, Throwable t) {
        DfLogger.fatal(source, message, params, t);
    }

    public static void error(Object source, String message, String[] params, Throwable t) {
        DfLogger.error(source, message, params, t);
    }

    public static void warn(Object source, String message, String[] params, Throwable t) {
        DfLogger.warn(source, message, params, t);
    }

    public static void info(Object source, String message, String[] params, Throwable t) {
        DfLogger.info(source, message, params, t);
    }

    public static void debug(Object source, String message, String[] params, Throwable t) {
        DfLogger.debug(source, message, params, t);
    }

    public static void trace(Object source, String message, String[] params, Throwable t) {
        DfLogger.trace(source, message, params, t);
    }

}
