package com.seldevia.ci;

import static com.seldevia.ci.ExceptionHelper.throwInvalidOperationException;
import static com.seldevia.ci.ExceptionHelper.throwValidationException;

import java.util.Date;
import java.util.Vector;

/**
 * Represents metadata about a content item that can be associated with dm_sysobject returned by the InferenceServer.
 */
public class AttributeMetadata
    extends MetadataElement
    implements IAttributeMetadata
{
    /**
     *  Returns the Metadata type.
     *
     * @return CiDefs.CI_METADATA_TYPE_ATTRIBUTE
     */
    public int getMetadataType()
    {
        // 10 is the attribute type in the list given by IMetadataElement.
        return 10;
    }

    //----- IAttributeMetadata -------------------------------------------

    /**
     * Returns the name of the DocumentumSysobject attribute
     *
     * @return The name of the DocumentumSysobject attribute
     */
    public String getAttrName()
    {
        return mstrAttrName;
    }

    /**
     * Sets the name of the DocumentumSysobject attribute.
     *
     * @param strAttrName The name of the DocumentumSysobject attribute
     */
    public void setAttrName(String strAttrName)
    {
        mstrAttrName = strAttrName;
    }

    /**
     * Returns the valued type of the metadata.
     *
     * @return The valued type of the metadata.
     * @see CiDefs#CI_VALUE_TYPE_STRING
     * @see CiDefs#CI_VALUE_TYPE_INT
     * @see CiDefs#CI_VALUE_TYPE_TIME
     *
     */
    public int getValueType()
    {
        return miValueType;
    }

    /**
     * Returns the value of the metadata
     *
     * @return The value of the metadata
     */
    public String getString()
    {
        // A getter for a type other than the stored one throws; a repeating attribute answers with
        // its value at index 0, which throws when the list is empty.
        if(getValueType() != VALUE_TYPE_STRING)
            throwInvalidOperationException("getString", "AttributeMetadata");
        if(mfIsAttrRepeating == false)
            return mstrStringValue;
        else
            return getRepeatingString(0); 
    }

    /**
     * Sets the string value of the metadata.
     *
     * @param strValue The string value of the metadata<br>
     */
    public void setString(String strValue)
    {
        // A null value is rejected before initValue, so the current value is kept when validation
        // throws.
        if(strValue == null)
            throwValidationException("null", "setString", "AttributeMetadata");

        // initValue resets every value field and makes the attribute single-valued, so this drops
        // any earlier int, time or repeating list.
        initValue(VALUE_TYPE_STRING, false);
        mstrStringValue = strValue;
    }

    /**
     * Returns the value of the metadata
     *
     * @return The value of the metadata
     */
    public int getInt()
    {
        if(getValueType() != VALUE_TYPE_INTEGER)
            throwInvalidOperationException("getInt", "AttributeMetadata");
        if(mfIsAttrRepeating == false)
            return miIntegerValue;
        else
            return getRepeatingInt(0);
    }

    /**
     * Sets the int value of the metadata
     *
     * @param iValue The int value of the metadata
     */
    public void setInt(int iValue)
    {
        // No null check is needed for a primitive; the reset still drops any earlier value.
        initValue(VALUE_TYPE_INTEGER, false);
        miIntegerValue = iValue;
    }

    /**
     * Returns the time value of the metadata
     *
     * @return The time value of the metadata
     */
    public Date getTime()
    {
        if(getValueType() != VALUE_TYPE_TIME)
            throwInvalidOperationException("getTime", "AttributeMetadata");
        if(mfIsAttrRepeating == false)
            return mTimeValue;
        else
            return getRepeatingTime(0);
    }


    /**
     * Sets the time value of the metadata
     *
     * @param oValue The time value of the metadata
     */
    public void setTime(Date oValue)
    {
        if(oValue == null)
            throwValidationException("null", "setTime", "AttributeMetadata");

        initValue(VALUE_TYPE_TIME, false);
        mTimeValue =  oValue;
    }


    /**
     * Checks if the attribute is repeating or not.
     *
     *@return -<b>true</b> if the attribute is repeating.<br>
     *        - <b>false</b> if the attribute is non-repeating.
     *
     */
    public boolean isAttrRepeating()
    {
        return mfIsAttrRepeating;
    }


    /**
     * Returns number of values for a repeating metadata.
     *
     *@return Number of values for a repeating metadata.<br>
     *        - <b>0</b> if the values are non-repeating.
     *
     *
     */
    public int getValueCount()
    {
        // A single-valued attribute reports 0, not 1; use isAttrRepeating to tell one value from
        // an empty repeating list.
        if(mfIsAttrRepeating == false)
            return 0;
        else
            return mRepeatedValue.size();
    }

    /**
     * Returns the string value of a metadata in the selected index.
     * @param iValueIndex index of the values array.
     *
     * @return The string value of the metadata in the selected index.
     *
     */

    public String getRepeatingString(int iValueIndex)
    {
        // Repeating getters need both a matching type and repeating mode; an index outside 0 to
        // getValueCount()-1 throws from Vector.elementAt.
        if((getValueType() != VALUE_TYPE_STRING) ||
                mfIsAttrRepeating == false)
            throwInvalidOperationException("getRepeatingString", "AttributeMetadata");
        return (String)mRepeatedValue.elementAt(iValueIndex);
    }

    /**
     * Appends the string value of the metadata.
     *
     * @param strValue The String value of the metadata.<br>
     *
     */
    public void appendString(String strValue)
    {
        if(strValue == null)   
            throwValidationException("null", "appendString", "AttributeMetadata");
        // The list is kept only when the attribute is already repeating and of the same type;
        // otherwise all earlier values are dropped. Example: appendInt(1) then appendString("a")
        // leaves just ["a"].
        if(mfIsAttrRepeating == false ||
                miValueType != VALUE_TYPE_STRING)
        {
             // this must be the first value for this attribute of a different
            // type --> init
            initValue(VALUE_TYPE_STRING, true);
        }
        mRepeatedValue.add(strValue);
    }

    /**
     * Returns the Int value of a metadata in the selected index.
     * @param iValueIndex index of the values array.
     *
     * @return The Int value of the metadata in the selected index.
     *
     */
    public int getRepeatingInt(int iValueIndex)
    {
        
        if(getValueType() != VALUE_TYPE_INTEGER ||
                mfIsAttrRepeating == false)
            throwInvalidOperationException("getRepeatingInt", "AttributeMetadata");
        return ((Integer)mRepeatedValue.elementAt(iValueIndex)).intValue();
    }

    /**
     * Appends the int value of the metadata
     *
     * @param iValue The int value of the metadata
     *
     */
    public void appendInt(int iValue)
    {
        if(mfIsAttrRepeating == false ||
                miValueType != VALUE_TYPE_INTEGER)
        {
            //This is not the first value of this attribute of the same type
            //--> initialize.
            initValue(VALUE_TYPE_INTEGER, true);
        }
        // Stored boxed, so getRepeatingInt unboxes it.
        mRepeatedValue.add(Integer.valueOf(iValue));
    }

    /**
     * Returns the Time value of a metadata in the selected index.
     * @param iValueIndex index of the values array.
     *
     * @return The Time value of the metadata in the selected index.
     *
     */
    public Date getRepeatingTime(int iValueIndex)
    {
        if(getValueType() != VALUE_TYPE_TIME ||
                mfIsAttrRepeating == false)
            throwInvalidOperationException("getRepeatingTime", "AttributeMetadata");
        return (Date)mRepeatedValue.elementAt(iValueIndex);
    }

    /**
     * Appends the time value of the metadata.
     *
     * @param oValue The time value of the metadata.<br>
     *
     */
    public void appendTime(Date oValue)
    {
        if(oValue == null)
            throwValidationException("null", "appendTime", "AttributeMetadata");
        if(mfIsAttrRepeating == false ||
                miValueType != VALUE_TYPE_TIME)
        {
            //This is not the first value of this attribute of the same type
            //--> initialize.
            initValue(VALUE_TYPE_TIME, true);
        }
        mRepeatedValue.add(oValue);
    }

    /**
     * Removes all the values of the attribute and makes the attribute empty.
     */
    public void removeAll()
    {
        // A single-valued attribute keeps its value; only a repeating list is emptied, and the
        // type and mode stay as they are.
        if(mfIsAttrRepeating == true)  
        {
            mRepeatedValue.removeAllElements();
        }
           
    }

    /**
     * Sets a single type repeating attribute.
     * <p>
     * e.g. "keywordA|keywordB" can be split by removeAll(), appendString("keywordA"),
     *  appendString("keywordB") using the separator "|".
     * </p>
     *
     * @param strValue The string attribute value.
     * @param strSeparator The separator between the keywords.
     */
    public void setRepeatingString(String strValue, String strSeparator)
    {
        // strValue and strSeparator must be non-null and the separator non-empty. Example:
        // "a|b||c" with "|" appends "a", "b", "" and "c"; a trailing separator adds a final "".
        int iDelimiterLength = strSeparator.length();
        int iStart = 0;
        int iEnd;
        String strSubValue;
        // first "empty" the current values
        removeAll();

        while (true) {
            iEnd = strValue.indexOf(strSeparator, iStart);
            // A negative index means no separator is left and this is the last piece.
            if (iEnd >= 0) {
                strSubValue = strValue.substring(iStart, iEnd);
            } else {
                strSubValue = strValue.substring(iStart);
            }
            strSubValue = cleanCiAttrValue(strSubValue);
            if (strSubValue != null)
            {
                appendString(strSubValue);
                if (iEnd >= 0)
                {
                    iStart = iEnd + iDelimiterLength;
                }
                else {break;}
            }
        }
    }

    private String cleanCiAttrValue(String strValue)
    {
        StringBuffer oBuffer = new StringBuffer(strValue.length());
        //  example: ci.keywordA.
        int iStart = strValue.indexOf(CI_ATTR_VALUE_PREFIX),
             iEnd;
        if(iStart < 0)
            return strValue;
        
        iStart+=CI_ATTR_VALUE_PREFIX.length();
        iEnd = strValue.lastIndexOf(CI_ATTR_VALUE_SUFFIX, iStart);

        if(iEnd > 0 )
        {
            oBuffer.append(strValue.substring(0,iEnd));
        }
        else
        {
            oBuffer.append(strValue);
            //TODO StringTokenizer...
        }
        return strValue;
    }

    //---- MetadataElement --------------------------------------------

    /**
     * Returns a descriptive string with the object's member data
     *
     * @return A string buffer
     */
    public String toString()
    {
        // Output is the header with type, name and repeating flag, then the value block, then the
        // superclass text.
        StringBuffer oStr = new StringBuffer(1024);
        oStr.append("AttributeMetadata:");
        oStr.append(" ValueType=");
        oStr.append(miValueType);
        oStr.append(" AttrName=");
        oStr.append(mstrAttrName);
        oStr.append(" IsRepeating=");
        oStr.append(mfIsAttrRepeating);
        oStr.append(CiDefs.LINE_SEPARATOR);

        appendValueTypeAndValue(oStr);

        oStr.append(super.toString());
        return oStr.toString();
    }

    //----- Private Interface --------------------------------------------

    private void appendValueTypeAndValue(StringBuffer oStr)
    {
        oStr.append(" ValueType=");

        // Single values are printed inside the braces; repeating values follow one per line,
        // tab-indented, and an undefined type prints empty braces.
        switch(miValueType)
        {
            case VALUE_TYPE_INTEGER:
                oStr.append("Integer Value={");
                if(mfIsAttrRepeating == false)
                    oStr.append(getInt());
                break;
            case VALUE_TYPE_STRING:
                oStr.append("String Value={");
                if(mfIsAttrRepeating == false)
                    oStr.append(getString());
                break;
            case VALUE_TYPE_TIME:
                oStr.append("Time Value={");
                if(mfIsAttrRepeating == false)
                    oStr.append(getTime());
                break;
            default:
                oStr.append("Undefined Value={");
                break;
        }

        if(mfIsAttrRepeating == true)   
        {
            for(int i=0; i < mRepeatedValue.size(); i++)
            {
                oStr.append(CiDefs.LINE_SEPARATOR);
                oStr.append("\t");
                oStr.append(mRepeatedValue.elementAt(i));
            }
        }
        oStr.append("}");
    }

    private String getParamAsString(Object oValue)
    {
        return((oValue != null) ? oValue.toString() : "null");
    }

    /**
     * Every setter and every append that changes type or mode comes through here, so only one
     * value field is set at a time and mRepeatedValue is non-null exactly when the attribute is
     * repeating.
     */
    private void initValue(int iValueType, boolean fIsRepeating)
    {
        miValueType = iValueType;
        miIntegerValue = 0;
        mstrStringValue = null;
        mTimeValue = null;
        mRepeatedValue = ((fIsRepeating == true)? new Vector() : null);
        mfIsAttrRepeating = fIsRepeating;
    }

    //----- Private Data Members -----------------------------------------
    private final static String CI_ATTR_VALUE_PREFIX = "ci.";
    private final static String CI_ATTR_VALUE_SUFFIX = ".";
    /**
     * The type starts undefined, so every typed getter throws until a setter or append has run.
     */
    private int miValueType = VALUE_TYPE_UNDEFINED;
    private String mstrAttrName = "";
    private int miIntegerValue = 0;
    private String mstrStringValue = null;
    private Date mTimeValue = null;
    private Vector mRepeatedValue = null;
    private boolean mfIsAttrRepeating = false;

}
