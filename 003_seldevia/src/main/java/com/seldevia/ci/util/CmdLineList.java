/*
 * Parses arguments of the form KEY<delim>VALUE into a table keyed by the upper-cased text before
 * the first delimiter, and get upper-cases its key too, so lookups ignore case. Arguments without
 * the delimiter are dropped, and for -Password:a:b the value is a:b.
 */
package com.seldevia.ci.util;

import java.util.Hashtable;

/**	Provides access to arguments in a string array in the form (delim=':'):
	<PARAM1>:<VALUE1>
	<PARAM2>:<VALUE2>
 */
public class CmdLineList
{		
	private Hashtable mParams;
	private char mcDelim;
	private final static char kcDefaultDelim = ':';
	
	public CmdLineList(String[] strAry, char inDelim)
	{
		mcDelim = inDelim;
		initParams(strAry);
	}
	public CmdLineList(String[] strAry)
	{
		mcDelim = kcDefaultDelim;
		initParams(strAry);
	}
	private void initParams(String[] strAry)
	{
		mParams = new Hashtable(11);
		for(int i = 0; i<strAry.length; i++)
		{
			int iLoc = strAry[i].indexOf(mcDelim);
			if(iLoc != -1)
			{
				String strKey = strAry[i].substring(0,iLoc).toUpperCase();
				String strValue = strAry[i].substring(iLoc+1,strAry[i].length());
				
				// the first occurrence of a parameter wins
				if(!mParams.containsKey(strKey))
				{	
					mParams.put(strKey,strValue);
				}
			}
		}
	}
	public String get(String strKey)
	{	
		// Returns null when the key was never given.
		return (String)mParams.get(strKey.toUpperCase());
	}
	public String toString()
	{
		return mParams.toString();
	}
	public static void main(String[] args)
	{
		CmdLineList oCmd = new CmdLineList(args);
	}
}
