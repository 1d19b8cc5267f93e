/*
 * A notification with an event type, object type, style, producer, a creation time fixed when the
 * event is constructed, and a table mapping each key to a Vector of values. addParameter with a
 * String appends to a key's list; addParameter with a Vector replaces it.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ICiEvent;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CiEvent implements ICiEvent
{
	private static final int PARAM_TABLE_SIZE = 11;


	/**
	 * Defaults to event type 0 and an empty object type.
	 */
	public CiEvent()
	{ this( 0, "" ); }

	public CiEvent( int Type, String strObjectType )
	{
		mType = Type;
		mstrObjectType = strObjectType;
	}


	public int getEventType()
	{ return mType; }

	public void setEventType( int iType )
	{ mType = iType; }



	public String getObjectType()
	{ return mstrObjectType; }

	public void setObjectType( String str )
	{ mstrObjectType = str; }



	public int getStyle()
	{ return mStyle; }

	public void setStyle( int iStyle )
	{ mStyle = iStyle; }



	public String getProducer()
	{ return mstrProducer; }

	public void setProducer( String strProducer )
	{ mstrProducer = strProducer; }



	public Date getCreationTime()
	{ return mDate; }



	public int getParameterCount()
	{ return mParams.size(); }



	public Vector getParameter( String strKey )
	{ return (Vector)mParams.get( strKey ); }

	public String getFirstParameter( String strKey )
	{
		Vector oValues = getParameter( strKey );
		// Returns null both when the key is absent and when its list is empty.
		if(oValues == null || oValues.size() == 0) return null;
		return (String)oValues.elementAt(0);
	}



	public void addParameter( String strKey, String strValue )
	{
		// Appends: adding "a" then "b" under one key stores [a, b], and getFirstParameter returns
		// "a".
		Vector oValues = getParameter( strKey );
		if(oValues == null)
		{ oValues = new Vector(); }
		oValues.add( strValue );
		addParameter( strKey, oValues );
	}

	public void addParameter( String strKey, Vector oValues )
	{
		// Replaces any earlier list and keeps the caller's Vector itself, so later changes to that
		// Vector show in the event; Hashtable throws NullPointerException for a null key or
		// Vector.
		mParams.put( strKey, oValues );
	}



	private int	mType = 0;
	private String	mstrObjectType = "";
	private int	mStyle = 0;
	private Date	mDate = new Date();
	private String	mstrProducer = "";

	private Hashtable	mParams	= new Hashtable( PARAM_TABLE_SIZE );
}
