/*
 * A plain event value: a type code, an object type name, a style, a producer, a creation time
 * fixed when the object is built, and named parameters that each hold a Vector of values.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ICiEvent;

import java.util.Date;
import java.util.Hashtable;
import java.util.Vector;

public class CiEvent implements ICiEvent
{
    private static final int PARAM_TABLE_SIZE = 11;
    private int mType = 0;
    private String mstrObjectType = "";
    private int mStyle = 0;
    private Date mDate = new Date();
    private String mstrProducer = "";
    /**
     * Maps each parameter name to a Vector of values; Hashtable rejects a null key or value with
     * NullPointerException.
     */
    private Hashtable mParams = new Hashtable(PARAM_TABLE_SIZE);

    public CiEvent()
    {
        // Gives type 0 and an empty object type, which CiEventCoordinator.fireEvent does not
        // forward.
        this(0, "");
    }

    public CiEvent(int iType, String objType)
    {
        mType = iType;
        mstrObjectType = objType;
    }

    public int getEventType()
    {
        return mType;
    }

    public void setEventType(int iType)
    {
        mType = iType;
    }


    public String getObjectType()
    {
        return mstrObjectType;
    }

    public void setObjectType(String strType)
    {
        mstrObjectType = strType;
    }

    public int getStyle()
    {
        return mStyle;
    }

    public void setStyle(int style)
    {
        mStyle = style;
    }

    public String getProducer()
    {
        return mstrProducer;
    }

    public void setProducer(String strProducer)
    {
        mstrProducer = strProducer;
    }

    public Date getCreationTime()
    {
        return mDate;
    }

    public int getParameterCount()
    {
        return mParams.size();
    }

    public Vector getParameter(String str)
    {
        return (Vector)mParams.get(str);
    }

    public String getFirstParameter(String str)
    {
        String strRet = null;
        Vector vList = getParameter(str);

        if ( vList == null || vList.size() == 0 )
        {
            // return null
        }
        else
        {
            // Values added through the Vector overload are cast here, so a first element that is
            // not a String throws ClassCastException.
            strRet = (String)vList.elementAt(0);
        }
        return strRet;
    }

    public void addParameter(String strName, String strValue)
    {
        Vector vList;

        // Appends to the Vector already stored under the name, the same object that getParameter
        // returns, or starts a new one. Adding x and then y under a gives getParameter(a) = [x, y]
        // and getFirstParameter(a) = x.
        vList = getParameter(strName);
        if ( vList == null )
            vList = new Vector();
        vList.add(strValue);
        addParameter(strName, vList);
    }

    public void addParameter(String strName, Vector vValues)
    {
        // Stores the caller's Vector itself and replaces any earlier values under that name.
        mParams.put(strName, vValues);
    }
}
