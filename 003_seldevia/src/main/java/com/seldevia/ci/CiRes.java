package com.seldevia.ci;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * The CiRes container manages all the Resource Strings for CI.
 */

public class CiRes {

    public final static String kstrMissingResource = "General.Error.MissingResource";

    public final static String kstrInvalidFormatMessage = "General.Error.InvalidFormatMessage";

    /**
     * Resource file name
     */
    public final static String kstrResFileName = "res/CI";

    /**
     * Loaded once at class initialisation. If res/CI is missing, ResourceBundle.getBundle throws
     * there, and the class cannot be used at all.
     */
    private static ResourceBundle mRes = ResourceBundle.getBundle(kstrResFileName);

    /**
     * Returns a string resource.
     *
     * @param strKey Indicates which string resource to look for.
     */
    public static String getString(String strKey) {
        try {
            // An unknown key returns a formatted notice naming the key and the bundle instead of
            // throwing. Only a missing fallback key itself throws.
            return mRes.getString(strKey);
        } catch (MissingResourceException e) {
            return MessageFormat.format(mRes.getString(kstrMissingResource), new Object[]{strKey, kstrResFileName});
        }
    }

    /**
     * Returns a formatted string resource.
     *
     * @param strKey Indicates which string resource to look for.
     * @param arg1   Argument 1 (typically a string) for a format message
     */
    public static String getString(String strKey, String arg1) {
        return getString(strKey, new Object[]{arg1});
    }

    /**
     * Returns a formatted string resource.
     *
     * @param strKey Indicates which string resource to look for.
     * @param arg1   Argument 1 (typically a string) for a format message.
     * @param arg2   Argument 2 (typically a string) for a format message.
     */
    public static String getString(String strKey, String arg1, String arg2) {
        return getString(strKey, new Object[]{arg1, arg2});
    }

    /**
     * Returns a formatted string resource.
     *
     * @param strKey Indicates which string resource to look for.
     * @param arg1   Argument 1 (typically a string) for a format message.
     * @param arg2   Argument 2 (typically a string) for a format message.
     * @param arg3   Argument 3 (typically a string) for a format message.
     */
    public static String getString(String strKey, String arg1, String arg2, String arg3) {
        return getString(strKey, new Object[]{arg1, arg2, arg3});
    }

    /**
     * Returns a formatted string resource.
     *
     * @param strKey Indicates which string resource to look for.
     * @param arg1   Argument 1 (typically a int) for a format message.
     */
    public static String getString(String strKey, int arg1) {
        // Boxed so MessageFormat formats it as a number. A plain {0} uses the locale's grouping,
        // so under an English locale 10001 prints as "10,001".
        return getString(strKey, new Object[]{new Integer(arg1)});
    }

    /**
     * Returns a formatted string resource.
     *
     * @param strKey Indicates which string resource to look for.
     * @param arg1   Argument 1 (typically a int) for a format message.
     * @param arg2   Argument 2 (typically a string) for a format message.
     */
    public static String getString(String strKey, int arg1, String arg2) {
        return getString(strKey, new Object[]{new Integer(arg1), arg2});
    }

    /**
     * Returns a formatted string resource.
     *
     * @param strKey Indicates which string resource to look for.
     * @param arg1   Argument 1 (typically an int) for a format message.
     * @param arg2   Argument 2 (typically a string) for a format message.
     * @param arg3   Argument 3 (typically a string) for a format message.
     */
    public static String getString(String strKey, int arg1, String arg2, String arg3) {
        return getString(strKey, new Object[]{new Integer(arg1), arg2, arg3});
    }

    /**
     * Returns a string resource specified using format arguments.
     *
     * @param strKey Indicates which string resource to look for.
     * @param args   Arguments for format method.
     */
    public static String getString(String strKey, Object[] args) {
        try {
            // Looks up through getString(String), so a missing key already yields the
            // missing-resource text. A single quote in a pattern starts a quoted section, so a
            // literal apostrophe must be doubled. A malformed pattern or an unsuitable argument
            // raises IllegalArgumentException, which becomes the invalid-format notice naming the
            // key.
            return MessageFormat.format(getString(strKey), args);
        } catch (IllegalArgumentException e) {
            return MessageFormat.format(mRes.getString(kstrInvalidFormatMessage), new Object[]{strKey});
        }

    }

    /**
     * get the base Resource Bundle class
     */
    public static ResourceBundle getResourceBundle() {
        return mRes;
    }
}
