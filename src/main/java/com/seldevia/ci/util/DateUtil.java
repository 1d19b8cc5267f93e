package com.seldevia.ci.util;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**	This class contains various utilities for handling Date conversions
 */
public final class DateUtil
{

	/** 
	 	Provides conversion from java.util.Date to PC date which is a 32 bit signed Integer
		containing the numbers of secs since Jan 1, 1970
	 
		@param inDate java.util.Date
		@return PC Format date
    */
	public static int toPcFormat(Date inDate)
	{
		// Whole seconds since the epoch, truncated toward zero; seconds beyond the int range wrap
		// because intValue keeps the low 32 bits.
		return new Long(inDate.getTime()/1000).intValue();		
	}
	/** 
	 	Provides conversion java.util.Date from PC Format
	 
		@param inPcDate PC Format Date
		@return Java Format Date
    */
	public static Date toJavaFormat(int inPcDate)
	{
		// Widened to long before multiplying, so the milliseconds cannot overflow int.
		return new Date(new Integer(inPcDate).longValue() * 1000);
	}
	/** 
	 	Provides the current time in PC Format
	 
		@return int The current PC Time
    */
	public static int currentTime()
	{
		return new Long(System.currentTimeMillis()/1000).intValue();	
	}
	/** 
	 	Provides as an int the number of secs corresponding to the provided duration value
	 
		@param inDays  The number of Days in the duration
		@param inHours  The number of Hours in the duration
		@param inMins  The number of Mins in the duration
		@param inSecs  The number of Secs in the duration
		@return int The corresponding number of secs for the duration
    */	
	public static int makeDuration(int inDays, int inHours, int inMins, int inSecs)
	{
		// Example: (0, 1, 2, 3) gives 3 + 60*(2 + 60*1) = 3723. There is no range check, so hours
		// or minutes above their usual limits just add up.
		return inSecs + 60 * (inMins + 60 * (inHours + 24 * inDays));
	}
	/** 
	 	Provides conversion from PC to Java Date as String
	 
		@param inPcDate PC Format Date
		@return The locale dependent string representation of the date
    */
	public static String format(int inPcDate)
	{
		// Short date, medium time, default locale.
		DateFormat df = DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.MEDIUM);
		return df.format(toJavaFormat(inPcDate));
	}
	/** 
	 	Provides conversion from PC to Java Date as String for the given locale
	 
		@param inPcDate PC Format Date
		@param lc Locale used for formatting
		@return The locale dependent string representation of the date
    */
	public static String format(int inPcDate, Locale lc)
	{
		DateFormat df = DateFormat.getDateTimeInstance(
			DateFormat.SHORT, DateFormat.MEDIUM, lc);
		return df.format(toJavaFormat(inPcDate));
	}

	/**
	 * Tries the locale's styles first, then SimpleDateFormat's default pattern; null or empty
	 * input throws at offset 0.
	 */
	public static Date parse(String strDate, Locale inLc) throws ParseException
	{
		if(strDate == null || strDate.length() == 0)
		{
			throw new ParseException(" Cannot process empty or null string for DateUtil.parse", 0);
		}
		try {
			return doParse(strDate, inLc);
		} catch (ParseException ex) {
			try {
				SimpleDateFormat sf = new SimpleDateFormat();
				return sf.parse(strDate);
			} catch (IllegalArgumentException iae) {
				throw new ParseException(iae.getMessage(), 0);
			}
		}
	}	
	public static Date parse(String strDate) throws ParseException
	{
		return parse(strDate, Locale.getDefault());
	}

	/**
	 * Format is "days h:m:s" with days optional: "1 2:30:15" gives 95415, "2:30" gives 9000, "5"
	 * gives five hours, 18000. A non-numeric part gives -1; null input throws
	 * NullPointerException.
	 */
	public static synchronized int parseDuration(String strInput)
	{
		int retVal = -1;
		try {
			int iDays = 0;
			int iHours = 0;
			int iMins = 0;
			int iSecs = 0;
			
			String strVal = strInput.trim();

			String strDays = null;
			String strHours = null;
			String strMins = null;
			String strSecs = null;

			// Step 1 - days precede the first space, the rest is hours:mins:secs
			int iDotLoc = strVal.indexOf(' ');
			if(iDotLoc != -1)
			{
				strDays = strVal.substring(0, iDotLoc);
				strVal = strVal.substring(iDotLoc+1).trim();
			}
			// A fourth colon-separated part is ignored.
			iDotLoc = strVal.indexOf(':');
			if(iDotLoc != -1)
			{
				strHours = strVal.substring(0, iDotLoc);
				strVal = strVal.substring(iDotLoc+1);
				
				iDotLoc = strVal.indexOf(':');
				if(iDotLoc != -1)
				{
					strMins = strVal.substring(0, iDotLoc);
					strVal = strVal.substring(iDotLoc+1);
					
					iDotLoc = strVal.indexOf(':');
					if(iDotLoc != -1)
					{
						strSecs = strVal.substring(0, iDotLoc);
						strVal = strVal.substring(iDotLoc+1);
					}
					else
						strSecs = strVal;
				}
				else
					strMins = strVal;
			}
			else
				strHours = strVal;

				
			if(strDays != null)
				iDays = Integer.parseInt(strDays);
			if(strHours != null)
				iHours = Integer.parseInt(strHours);
			if(strMins != null)
				iMins = Integer.parseInt(strMins);
			if(strSecs != null)
				iSecs = Integer.parseInt(strSecs);

			retVal = makeDuration(iDays, iHours, iMins, iSecs);
		} catch(NumberFormatException nfe) {
			// return -1
		}
		return retVal;
	}
	/**
	 * Inverse of parseDuration: 95415 gives "1 2:30:15"; minutes and seconds are not zero-padded.
	 */
	public static synchronized String intervalToDuration(int inVal)
	{
		// Initial parse
		
		int iDays = inVal / (3600*24);
		inVal -= (iDays * 3600 * 24);
		
		int iHours = inVal / 3600;
		inVal -= (iHours * 3600);
 				
		int iMins = inVal / 60;
		inVal -= (iMins * 60);
		
		StringBuffer sb = new StringBuffer();
		sb.append(iDays).append(' ');
		sb.append(iHours).append(':');
		sb.append(iMins).append(':');
		sb.append(inVal);
		return sb.toString();
	}
	/**
	 * Uses the default short date and time format; failure gives -1, the same value as one second
	 * before the epoch.
	 */
	public static synchronized int parseDate(String strInput)
	{
		int retVal = -1;
		try {
			DateFormat df = DateFormat.getInstance();
			Date d = df.parse(strInput);
			retVal = (int)(d.getTime() / 1000);
		} catch(ParseException nfe) {
			// return -1
		}
		return retVal;
	}
	private static Date doParse(String strDate, Locale inLc) throws ParseException
	{
		try
		{
			return  DateFormat.getDateTimeInstance(
				DateFormat.MEDIUM, DateFormat.MEDIUM, inLc).parse(strDate);
		}
		catch (ParseException ex)
		{
			// The indices 0 to 3 equal DateFormat.FULL, LONG, MEDIUM and SHORT, so every pair of
			// date and time styles is tried.
			for (int i = 0; i < kriFormatStyles.length; i++)
			{
				for (int j = 0; j < kriFormatStyles.length; j++)
				{
					try
					{
						return DateFormat.getDateTimeInstance(i, j, inLc)
							.parse(strDate);
					}
					catch (ParseException ex2)
					{
					}
				}
			}
			// Then date-only input in each style.
			for (int i = 0; i < kriFormatStyles.length; i++)
			{
				try
				{
					return DateFormat.getDateInstance(i, inLc).parse(strDate);
				}
				catch (ParseException ex2)
				{
				}
			}
			// final try: by itself, getting the right exception if something is
			// totally messed up.
			return DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
				DateFormat.MEDIUM, inLc).parse(strDate);
		}
	}
	private static int kriFormatStyles[] =
		{
			DateFormat.SHORT,
			DateFormat.MEDIUM,
			DateFormat.LONG,
			DateFormat.FULL };

}
