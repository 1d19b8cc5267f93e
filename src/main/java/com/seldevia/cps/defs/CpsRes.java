/*
 * Static access to localized strings in the "res/CPS" resource bundle, which is loaded once when
 * the class initializes. getString(key) returns the bundle text. For an absent key it returns a
 * formatted missing-resource message naming the key and the bundle. The argument overloads pack
 * their values into an array and run MessageFormat on the looked-up pattern. If formatting throws
 * IllegalArgumentException, they return an invalid-format message naming the key instead.
 */
package com.seldevia.cps.defs;

public class CpsRes {

    /* ************************************************

     * member name constants
     * ************************************************/

    public static final String kstrMissingResource              = "General.Error.MissingResource";

    public static final String kstrInvalidFormatMessage         = "General.Error.InvalidFormatMessage";

    public static final String kstrSmartTaggerRmiName           = "CPS.SmartTagger.RmiName";

    public static final String kstrSmartTaggerLabel             = "CPS.SmartTagger.Label";

    public static final String kstrCouldntFindResServerNode     = "CPS.Error.CouldntFindResServerNode";

    public static final String kstrDocumentDoesNotNeedProcessing= "CPS.Error.DocumentDoesNotNeedProcessing";

    public static final String kstrCouldnotCreateDfcClient     = "CPS.Error.CouldnotCreateDfcClient";



    /* ************************************************
     * static attributes
     * ************************************************/

    private static final String             kstrResFileName = "res/CPS";
    /**
     * If the bundle cannot be found, class initialization fails. Every class that reads a constant
     * through getString at load time, such as SmartTagger and IDocumentProperty, then fails too.
     */
    private static java.util.ResourceBundle mRes            = java.util.ResourceBundle.getBundle(kstrResFileName);


    /* ************************************************
     * public methods
     * ************************************************/

    public static String getString(String strKey) {

        try {

            return mRes.getString(strKey);

        } catch (java.util.MissingResourceException e) {

           // The missing-resource pattern receives {0} = the key and {1} = "res/CPS". If that
           // pattern's own key is absent, MissingResourceException propagates to the caller.
           Object argsArray[] = {strKey, kstrResFileName};

           // The fallback text is returned unformatted by the one-argument lookup. The array
           // overload then formats it a second time with its own arguments.
           return java.text.MessageFormat.format(mRes.getString(kstrMissingResource), argsArray);
        }
    }

    public static String getString(String strKey, String strArg1) {

        return getString(strKey, new Object[] { strArg1 });
    }

    public static String getString(String strKey, String strArg1, String strArg2) {

        return getString(strKey, new Object[] { strArg1, strArg2 });
    }

    public static String getString(String strKey, int iValue) {

        // MessageFormat formats numbers using locale grouping, so in an English locale 12345
        // appears as "12,345".
        return getString(strKey, new Object[] { new Integer(iValue) });
    }

    public static String getString(String strKey, int iValue, String strArg) {

        return getString(strKey, new Object[] { new Integer(iValue), strArg });
    }

    public static String getString(String strKey, int iValue, String strArg1, String strArg2) {

        return getString(strKey, new Object[] { new Integer(iValue), strArg1, strArg2 });
    }

    public static String getString(String strKey, Object argsArray[]) {

        try {

            // Example: for a pattern "Value {0} of {1}" and arguments (5, "x"), the result is
            // "Value 5 of x".
            return java.text.MessageFormat.format(getString(strKey), argsArray);

        } catch (IllegalArgumentException e) {

           Object argsArray2[] = {strKey};

           // The invalid-format pattern receives {0} = the key whose pattern failed.
           return java.text.MessageFormat.format(mRes.getString(kstrInvalidFormatMessage), argsArray2);
        }
    }
}
