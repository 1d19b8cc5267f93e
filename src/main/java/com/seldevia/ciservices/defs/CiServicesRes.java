/*
 * Looks up localized service messages in one resource bundle, loaded once when the class
 * initializes, and formats them with MessageFormat. The typed overloads only pack their arguments
 * into an Object array and call the array form. That form first resolves the key through the plain
 * lookup and then substitutes the parameters. A missing key or a malformed pattern produces a
 * fallback message from the same bundle instead of an exception.
 */
package com.seldevia.ciservices.defs;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class CiServicesRes
{

	public static final String kstrMissingResource = "General.Error.MissingResource";
	public static final String kstrInvalidFormatMessage = "General.Error.InvalidFormatMessage";
	public static final String kstrResFileName = "res/CISERVICES";
	private static ResourceBundle mRes;

	static 
	{
		// The bundle is loaded in the static initializer, so if it is missing, class
		// initialization fails and no lookup can run.
		mRes = ResourceBundle.getBundle(kstrResFileName);
	}

	public static String getString(String key)
	{
		String value;
		try
		{
			value = mRes.getString(key);
		}
		catch(MissingResourceException e)
		{
			Object params[] = new Object[2];
			params[0] = key;
			params[1] = kstrResFileName;
			// The fallback pattern receives the missing key as {0} and the bundle name as {1}; if
			// this fallback key is itself absent, the MissingResourceException is not caught and
			// propagates.
			value = MessageFormat.format(mRes.getString("General.Error.MissingResource"), params);
		}
		return value;
	}

	public static String getString(String key, String yourParam0)
	{
		Object yourParams[] = new Object[1];
		yourParams[0] = yourParam0;
		return getString(key, yourParams);
	}

	public static String getString(String key, String yourParam0, String yourParam1)
	{
		Object yourParams[] = new Object[2];
		yourParams[0] = yourParam0;
		yourParams[1] = yourParam1;
		return getString(key, yourParams);
	}

	public static String getString(String key, String yourParam0, String yourParam1, String yourParam2)
	{
		Object yourParams[] = new Object[3];
		yourParams[0] = yourParam0;
		yourParams[1] = yourParam1;
		yourParams[2] = yourParam2;
		return getString(key, yourParams);
	}

	public static String getString(String key, int yourParam0)
	{
		Object yourParams[] = new Object[1];
		yourParams[0] = new Integer(yourParam0);
		return getString(key, yourParams);
	}

	public static String getString(String key, int yourParam0, String yourParam1)
	{
		Object yourParams[] = new Object[2];
		yourParams[0] = new Integer(yourParam0);
		yourParams[1] = yourParam1;
		return getString(key, yourParams);
	}

	public static String getString(String key, int yourParam0, String yourParam1, String yourParam2)
	{
		Object yourParams[] = new Object[3];
		yourParams[0] = new Integer(yourParam0);
		yourParams[1] = yourParam1;
		yourParams[2] = yourParam2;
		return getString(key, yourParams);
	}

	public static String getString(String key, Object yourParams[])
	{
		String value;
		try
		{
			// A missing key is already turned into fallback text by getString(key), so only a
			// malformed pattern or an unformattable argument reaches the catch below.
			value = MessageFormat.format(getString(key), yourParams);
		}
		catch(IllegalArgumentException e)
		{
			Object params[] = new Object[1];
			params[0] = key;
			// Only the key is passed to the fallback pattern, as {0}; the caller's parameters are
			// dropped.
			value = MessageFormat.format(mRes.getString("General.Error.InvalidFormatMessage"), params);
		}
		return value;
	}

	public static ResourceBundle getResourceBundle()
	{
		return mRes;
	}

}
