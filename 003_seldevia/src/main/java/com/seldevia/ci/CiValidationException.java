package com.seldevia.ci;

/**
 * This class extends the CiException and surfaces API additional error codes and exception types from internal CI
 * API implementation exceptions. Currently this class exposes validation error information.
 */

public class CiValidationException extends CiException
{
    /**
     * An array to hold error codes describing the validation error encountered
     */
    private int[] mValidErrorCodeList = null;

    /**
     * An array to hold error descriptions describing the validation error encountered
     */
    private String[] mValidErrorDescrList = null;

    /**
     * Constructs base class with the CI_E_GENERAL_ERROR code and supplied message string and stores the supplied
     * validation error lists.
     * 
     * @param strMessage the error message string described the encountered error
     * @param validErrorCodeList list of error codes corresponding to the validation errors encountered
     * @param validErrorDescrList list of error descriptions corresponding to the validation errors encountered
     */
    public CiValidationException(String strMessage, int[] validErrorCodeList, String[] validErrorDescrList)
    {
        // The code is always CI_E_GENERAL_ERROR, and the per-error detail lives in the two arrays.
        // The arrays are stored as given, and the getters return those same arrays.
        super(CI_E_GENERAL_ERROR, strMessage);

        mValidErrorCodeList = validErrorCodeList;
        mValidErrorDescrList = validErrorDescrList;
    }

    /**
     * Returns integer array of error codes because of which this category or assignment action has not been saved.
     * 
     * @return mValidErrorCodeList integer array of error codes
     */
    public int[] getValidationErrorCodes()
    {
        return mValidErrorCodeList;
    }

    /**
     * Returns String array of error descriptions because of which this category or assignment action has not been
     * saved.
     * 
     * @return mValidErrorDescrList String array of error descriptions
     */
    public String[] getValidationErrorDescriptions()
    {
        return mValidErrorDescrList;
    }

    /**
     * returns a string representation of the class. This is helpful to debugging.
     */
    public String toString()
    {
        StringBuffer strb = new StringBuffer(1024);

        strb.append(super.toString());
        strb.append('\n');
        if (mValidErrorCodeList != null)
        {
            // Both arrays are read with the same index i, so the description array must be at
            // least as long as the code array.
            boolean fHaveDescr = mValidErrorDescrList != null;

            for (int i = 0, iMax = mValidErrorCodeList.length; i < iMax; i++)
            {
                strb.append(mValidErrorCodeList[i]);
                strb.append(':');
                if (fHaveDescr)
                {
                    strb.append(mValidErrorDescrList[i]);
                }
                else
                {
                    strb.append("null");
                }
            }
        }

        return strb.toString();
    }

}
