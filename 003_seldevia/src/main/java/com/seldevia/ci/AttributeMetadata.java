package com.seldevia.ci;

import java.util.Date;
import java.util.Vector;

/**
 * This class implements IAttributeMetadata Interface.
 */

public class AttributeMetadata extends MetadataElement implements IAttributeMetadata
{
    /**
     * The prefix looked for in each value that setRepeatingString splits out. It is the same text
     * as CiDefs.CI_PREFIX.
     */
    private static final String CI_ATTR_VALUE_PREFIX         = "ci.";
    private static final String CI_ATTR_VALUE_SUFFIX         = ".";

    /**
     * This type code is the one appendValueTypeAndValue prints as undefined. Codes 1, 2 and 4 are
     * integer, string and time. Every setter and appender replaces the code through initValue.
     */
    private int                 miValueType                  = 6;

    private String              mstrAttrName                 = "";

    private int                 miIntegerValue               = 0;

    private String              mstrStringValue              = null;

    private Date                mTimeValue                   = null;

    /**
     * Non-null only while mfIsAttrRepeating is true. initValue sets both together, so code that
     * reads this Vector checks the flag first.
     */
    private Vector              mRepeatedValue               = null;

    private boolean             mfIsAttrRepeating            = false;

    /**
     * Empty Constructor
     */
    public AttributeMetadata()
    {
    }

    public int getMetadataType()
    {
        return 10;
    }

    /**
     * @see IAttributeMetadata#getAttrName()
     */
    public String getAttrName()
    {
        return mstrAttrName;
    }

    /**
     * @see IAttributeMetadata#setAttrName(String)
     */
    public void setAttrName(String attrName)
    {
        mstrAttrName = attrName;
    }

    /**
     * @see IAttributeMetadata#getValueType()
     */
    public int getValueType()
    {
        return miValueType;
    }

    /**
     * @see IAttributeMetadata#getString()
     */
    public String getString()
    {
        // Reading with the wrong type throws a RuntimeException rather than returning a default.
        // For a repeating string attribute this returns the first element, and elementAt throws if
        // the list is empty.
        if (getValueType() != 2)
        {
            ExceptionHelper.throwInvalidOperationException("getString", "AttributeMetadata");
        }

        if (!mfIsAttrRepeating)
        {
            return mstrStringValue;
        }
        else
        {
            return getRepeatingString(0);
        }

    }

    /**
     * @see IAttributeMetadata#setString(String)
     */
    public void setString(String s)
    {
        // Null is rejected before initValue, so a failed call leaves the previous type and value
        // as they were.
        if (s == null)
        {
            ExceptionHelper.throwValidationException(getParamAsString(s), "setString", "AttributeMetadata");
        }
        // Turns the attribute into a single string value. Repeating values and values of the other
        // types are dropped.
        initValue(2, false);

        mstrStringValue = s;
    }

    /**
     * @see IAttributeMetadata#getInt()
     */
    public int getInt()
    {
        if (getValueType() != 1)
        {
            ExceptionHelper.throwInvalidOperationException("getInt", "AttributeMetadata");
        }
        if (!mfIsAttrRepeating)
        {
            return miIntegerValue;
        }
        else
        {
            return getRepeatingInt(0);
        }
    }

    /**
     * @see IAttributeMetadata#setInt(int)
     */
    public void setInt(int i)
    {
        // Every int is accepted, so there is no check. The type switch still clears the string,
        // time and repeating members.
        initValue(1, false);

        miIntegerValue = i;
    }

    /**
     * @see IAttributeMetadata#getTime()
     */
    public Date getTime()
    {

        if (getValueType() != 4)
        {
            ExceptionHelper.throwInvalidOperationException("getTime", "AttributeMetadata");

        }

        if (!mfIsAttrRepeating)
        {
            return mTimeValue;
        }
        else
        {
            return getRepeatingTime(0);
        }
    }

    /**
     * @see IAttributeMetadata#setTime(Date)
     */
    public void setTime(Date d)
    {
        if (d == null)
        {
            ExceptionHelper.throwValidationException(getParamAsString(d), "setTime", "AttributeMetadata");
        }
        initValue(4, false);

        mTimeValue = d;
    }

    /**
     * @see IAttributeMetadata#isAttrRepeating()
     */
    public boolean isAttrRepeating()
    {
        return mfIsAttrRepeating;
    }

    /**
     * @see IAttributeMetadata#getValueCount()
     */
    public int getValueCount()
    {
        // A single-valued attribute reports 0 here, not 1.
        int iCount = 0;
        if (mfIsAttrRepeating)
        {
            iCount = mRepeatedValue.size();
        }
        return iCount;
    }

    /**
     * @see IAttributeMetadata#getRepeatingString(int)
     */
    public String getRepeatingString(int iPos)
    {

        if ((getValueType() != 2) || !mfIsAttrRepeating)
        {
            ExceptionHelper.throwInvalidOperationException("getRepeatingString", "AttributeMetadata");
        }
        // iPos must lie in 0..getValueCount()-1, or Vector.elementAt throws
        // ArrayIndexOutOfBoundsException.
        return (String) mRepeatedValue.elementAt(iPos);
    }

    /**
     * @see IAttributeMetadata#appendString(String)
     */
    public void appendString(String s)
    {
        if (s == null)
        {
            ExceptionHelper.throwValidationException(getParamAsString(s), "appendString", "AttributeMetadata");
        }

        // The first append, or an append of a different type, starts a fresh empty list and
        // discards the single value and values of other types. Later appends of the same type add
        // to the list.
        if (!mfIsAttrRepeating || miValueType != 2)
        {
            initValue(2, true);
        }
        mRepeatedValue.add(s);
    }

    /**
     * @see IAttributeMetadata#getRepeatingInt(int)
     */
    public int getRepeatingInt(int iPos)
    {
        if ((getValueType() != 1) || !mfIsAttrRepeating)
        {
            ExceptionHelper.throwInvalidOperationException("getRepeatingInt", "AttributeMetadata");
        }
        return ((Integer) mRepeatedValue.elementAt(iPos)).intValue();
    }

    /**
     * @see IAttributeMetadata#appendInt(int)
     */
    public void appendInt(int i)
    {
        if (!mfIsAttrRepeating || miValueType != 1)
        {
            initValue(1, true);
        }
        // Boxed because the Vector holds objects; getRepeatingInt unboxes it.
        mRepeatedValue.add(new Integer(i));
    }

    /**
     * @see IAttributeMetadata#getRepeatingTime(int)
     */
    public Date getRepeatingTime(int iPos)
    {
        if ((getValueType() != 4) || !mfIsAttrRepeating)
        {
            ExceptionHelper.throwInvalidOperationException("getRepeatingTime", "AttributeMetadata");

        }
        return (java.util.Date) mRepeatedValue.elementAt(iPos);

    }

    /**
     * @see IAttributeMetadata#appendTime(Date)
     */
    public void appendTime(Date d)
    {
        if (d == null)
        {
            ExceptionHelper.throwValidationException(getParamAsString(d), "appendTime", "AttributeMetadata");
        }

        if (!mfIsAttrRepeating || miValueType != 4)
        {
            initValue(4, true);
        }

        mRepeatedValue.add(d);
    }

    /**
     * @see IAttributeMetadata#removeAll()
     */
    public void removeAll()
    {
        // Clears the values but keeps the type and the repeating flag. A non-repeating attribute
        // is left untouched.
        if (mfIsAttrRepeating)
        {
            mRepeatedValue.removeAllElements();
        }
    }

    /**
     * @see IAttributeMetadata#setRepeatingString(String, String)
     */
    public void setRepeatingString(String s, String strDelimiter)
    {
        // Repeating attribute value scanner.
        // Find next value and append it to the repeating values.
        // Reaching the end of the string ends the scanning.
        int iPos = 0;
        // Splits s on strDelimiter and appends each piece as a repeating string. For example, "a;
        // b; c" with "; " gives "a", "b", "c". An empty s gives one empty value, and a trailing
        // delimiter gives a trailing empty value. The delimiter must not be empty, since its
        // length is what moves iPos forward.
        int iDelimSize = strDelimiter.length();
        String strSubValue = null;

        // Old values go first. If the attribute is not yet repeating, this does nothing, and the
        // first appendString switches it to a repeating string.
        removeAll();

        while (true)
        {
            int iDelimPos = s.indexOf(strDelimiter, iPos);

            if (iDelimPos >= 0)
            {
                strSubValue = s.substring(iPos, iDelimPos);
            }
            else
            {
                strSubValue = s.substring(iPos);
            }

            strSubValue = cleanCiAttrValue(strSubValue);

            // Append it if it is not null
            if (strSubValue != null)
            {
                appendString(strSubValue);

                // Bump loop
                if (iDelimPos >= 0)
                {
                    // Skips the whole delimiter, so a two-character "; " leaves no leading space
                    // on the next piece.
                    iPos = iDelimPos + iDelimSize;
                }
                else
                {
                    break;
                }
            }
        }
    }

    /**
     * Examines the attribute value for a "ci." prefix.
     * 
     * @param strValueToClean String to clean
     * @return String the given value
     */
    private String cleanCiAttrValue(String strValueToClean)
    {
        StringBuffer strb = new StringBuffer(strValueToClean.length());

        int iCiPos = strValueToClean.indexOf(CI_ATTR_VALUE_PREFIX);
        // Values without the prefix come back as they are.
        if (iCiPos < 0)
        {
            return strValueToClean; // Nothing to worry
        }

        /*
         * The search for the separator is limited to the end of the "ci." prefix.
         */
        int iCiSuff = strValueToClean.lastIndexOf(CI_ATTR_VALUE_SUFFIX, iCiPos + CI_ATTR_VALUE_PREFIX.length());
        if (iCiSuff > 0)
        {
            strb.append(strValueToClean.substring(0, iCiSuff));
        }
        else
        {
            strb.append(strValueToClean.substring(0));
        }

        return strValueToClean;
    }

    /**
     * produce a string representation of the object. This is helpful to debugging.
     */
    public String toString()
    {
        StringBuffer strb = new StringBuffer(1024);

        strb.append("AttributeMetadata:");
        strb.append(" ValueType=");
        strb.append(miValueType);
        strb.append(" AttrName=");
        strb.append(mstrAttrName);
        strb.append(" IsRepeating=");
        strb.append(mfIsAttrRepeating);
        strb.append(CiDefs.LINE_SEPARATOR);
        // The value section follows the header line, and the base class text comes last.
        appendValueTypeAndValue(strb);
        strb.append(super.toString());
        return strb.toString();
    }

    /**
     * append readable string representation of the ValueType and Value members to the supplied StringBuffer
     * 
     * @param strb a reference to the StringBuffer used in the toString method
     */
    private void appendValueTypeAndValue(StringBuffer strb)
    {
        strb.append(" ValueType=");
        switch (miValueType)
        {
            case 1:
                strb.append("Integer Value={");
                if (!mfIsAttrRepeating)
                {
                    // The typed getter matches this case label, so its type check passes.
                    strb.append(getInt());
                }
                break;
            case 2:
                strb.append("String Value={");
                if (!mfIsAttrRepeating)
                {
                    strb.append(getString());
                }
                break;
            case 4:
                strb.append("Time Value={");
                if (!mfIsAttrRepeating)
                {
                    strb.append(getTime());
                }
                break;
            case 6:
            default:
                strb.append("Undefined Value={");
                break;
        }

        // Repeating values are listed one per line, each indented by a tab and written with the
        // element's own toString.
        if (mfIsAttrRepeating)
        {
            for (int iPos = 0; iPos < mRepeatedValue.size(); iPos++)
            {
                strb.append(CiDefs.LINE_SEPARATOR);
                strb.append("\t");
                strb.append(mRepeatedValue.elementAt(iPos));
            }
        }
        strb.append("}");
    }

    /**
     * return String representation of a java.lang.Object.
     * 
     * @param param reference to a java.lang.Object
     * @return the String representation of the calling parm.
     */
    private String getParamAsString(java.lang.Object param)
    {
        // Gives the validation message the text "null" for a rejected null argument.
        String rs = "null";

        if (param != null)
        {
            rs = param.toString();
        }

        return rs;
    }

    /**
     * Init the attribute value with the given type. The non-repeating members are reset to their default values. The
     * repeating values are set to an empty Vector if the attribute value is repeating, otherwise to null.
     * 
     * @param iAttrValueType the type of this attribute's value
     * @param fIsAttrRepeating flag indicating whether attribute's value is repeating
     */
    private void initValue(int iAttrValueType, boolean fIsAttrRepeating)
    {
        // All single-value members are reset together, so no value of an earlier type survives.
        // The Vector and the flag are always set in the same call.
        miValueType = iAttrValueType;
        miIntegerValue = 0;
        mstrStringValue = null;
        mTimeValue = null;
        mRepeatedValue = fIsAttrRepeating ? new Vector() : null;
        mfIsAttrRepeating = fIsAttrRepeating;
    }

}
