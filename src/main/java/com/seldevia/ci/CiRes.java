package com.seldevia.ci;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * This class provides handling of resources used by the CI framework.  It uses
 * java.util.ResourceBundle to handle localizeable resources.
 */
public class CiRes
{
    /**
       The key in the resource file specifying the Missing Resource Message.
       The message is expected to be parameterized with the resource ID and
       the resource file name.
    */
    public static final String kstrMissingResource = "General.Error.MissingResource";

    /**
       The key in the resource file specifying the Invalid Format Message.
       The message is expected to be parameterized with the resource ID with
       the invalid format.
    */
    public static final String kstrInvalidFormatMessage =
        "General.Error.InvalidFormatMessage";

    /**
       The qualified name of the CI main resource file.
    */
    public static final String kstrResFileName = "res/CI";

    static {
        // Runs once, at class load. Every getString call depends on mRes being set here.
        try {
            mRes = ResourceBundle.getBundle(kstrResFileName);
        } catch (MissingResourceException e) {
            try {
                // Retry with English explicitly. The warnings are printed only when this retry
                // succeeds.
                mRes = ResourceBundle.getBundle(kstrResFileName, Locale.ENGLISH);
                System.out.println("WARNING: "+e.getLocalizedMessage());
                System.out.println("         Trying to load English version.");
            } catch (MissingResourceException e2) {
                // If English is missing too, the first exception is rethrown and class
                // initialization fails. Any later use of CiRes then throws NoClassDefFoundError.
                throw e;
            }
        }
    }

    /**
     * Get the translated string from the resource file.
     *
     * @param strKey the unique ID of the string.
     * @return the translated string
     */
    public static String getString(String strKey)
    {
        // An unknown key does not throw. The caller gets the MissingResource message with the key
        // as {0} and the bundle name as {1}. That message key must itself exist, or this lookup
        // throws.
        try {
            return mRes.getString(strKey);
        }
        catch(MissingResourceException exMissingResource)
        {
            Object[] oParams = { strKey, kstrResFileName };
            return MessageFormat.format(mRes.getString(kstrMissingResource),
                oParams);
        }
    }

    /**
     * Get the translated string from the resource file - with variable
     * parameters.
     *
     * @param strKey the unique ID if the string
     * @param strParam the parameter string for the MessageFormat.format method.
     * @return the translated string
     */
    public static String getString(String strKey, String strParam)
    {
        // These overloads only pack their arguments, in order, into {0}, {1}, {2} and delegate to
        // the Object[] form.
        Object[] oParams = { strParam };
        return getString(strKey, oParams);
    }

    /**
     * Get the translated string from the resource file - with variable
     * parameters.
     *
     * @param strKey the unique ID if the string
     * @param strParam1 the first parameter string for the MessageFormat.format
     * method.
     * @param strParam2 the second parameter string for the
     * MessageFormat.format method.
     * @return the translated string
     */
    public static String getString(String strKey, String strParam1, String strParam2)
    {
        Object[] oParams = { strParam1, strParam2 };
        return getString(strKey, oParams);
    }

    /**
     * Get the translated string from the resource file - with variable
     * parameters.
     *
     * @param strKey the unique ID if the string
     * @param strParam1 the first parameter string for the MessageFormat.format
     * method.
     * @param strParam2 the second parameter string for the MessageFormat.format
     * method.
     * @param strParam3 the third parameter string for the MessageFormat.format
     * method.
     * @return the translated string
     */
    public static String getString(String strKey, String strParam1, String strParam2,
                                   String strParam3)
    {
        Object[] oParams = { strParam1, strParam2, strParam3 };
        return getString(strKey, oParams);
    }

    /**
     * Get the translated string from the resource file - with variable
     * parameters.
     *
     * @param strKey the unique ID if the string
     * @param iParam the first parameter integer for the MessageFormat.format method.
     * @return the translated string
     */
    public static String getString(String strKey, int iParam)
    {
        // Integers are boxed so MessageFormat formats them for the locale; in English 1234 prints
        // as "1,234".
        Object[] oParams = { Integer.valueOf(iParam) };
        return getString(strKey, oParams);
    }

    /**
     * Get the translated string from the resource file - with variable
     * parameters.
     *
     * @param strKey the unique ID if the string
     * @param iParam1 the first parameter integer for the MessageFormat.format
     * method.
     * @param strParam2 the second parameter string for the MessageFormat.format
     * method.
     * @return the translated string
     */
    public static String getString(String strKey, int iParam1, String strParam2)
    {
        Object[] oParams = { Integer.valueOf(iParam1), strParam2 };
        return getString(strKey, oParams);
    }

    /**
     * Get the translated string from the resource file - with variable
     * parameters.
     *
     * @param strKey the unique ID if the string
     * @param iParam1 the first parameter integer for the MessageFormat.format
     * method.
     * @param strParam2 the second parameter string for the MessageFormat.format
     * method.
     * @param strParam3 the third parameter string for the MessageFormat.format
     * method.
     * @return the translated string
     */
    public static String getString(String strKey, int iParam1, String strParam2,
                                   String strParam3)
    {
        Object[] oParams = { Integer.valueOf(iParam1), strParam2, strParam3 };
        return getString(strKey, oParams);
    }

    /**
     * Get the translated string from the resource file - with variable
     * parameters.
     *
     * @param strKey The unique ID of the string.<br>
     * @param oParams The array of parameters for the MessageFormat.format method.
     * @return the translated string
     */
    public static String getString(String strKey, Object[] oParams)
    {
        try
        {
            // A malformed pattern, such as an unmatched brace, makes MessageFormat throw
            // IllegalArgumentException. The caller then gets the InvalidFormatMessage text naming
            // the key instead.
            return MessageFormat.format(getString(strKey),
                                        oParams);
        }
        catch(IllegalArgumentException exIllegalArgument)
        {
            Object[] oParamsErr = { strKey };
            return MessageFormat.format(
                mRes.getString(kstrInvalidFormatMessage), oParamsErr);
        }
    }

    /**
     * Get the resource bundle that is used to provide translated text for error
     * messages, etc.
     *
     * @return the resource bundle
     */
    public static ResourceBundle getResourceBundle()
    {
        return mRes;
    }

    /**
     * Declared after the static block, but with no initializer, so the bundle assigned there is
     * not overwritten.
     */
    private static ResourceBundle mRes;
}
