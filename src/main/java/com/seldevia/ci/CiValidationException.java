package com.seldevia.ci;

/**
 * This exception is thrown when a content validation fails.
 */
public class CiValidationException
  extends CiException
{
    //----- Constructor ----------------------------------------------

    /**
     * Constructor
     *
     *@param strMessage Exception message
     *@param oErrorCodes Validation error codes
     *@param oErrorDescriptions Validation error descriptions
     */
     public CiValidationException(String strMessage,
                        int[] oErrorCodes,
                        String[] oErrorDescriptions)
     {
        // The top-level code is always CI_E_GENERAL_ERROR; the codes of the single checks are held
        // in the arrays.
        super(CI_E_GENERAL_ERROR, strMessage);
        // Both arrays are stored as given, so later changes by the caller show through the
        // getters.
        mValidErrorCodeList = oErrorCodes;
        mValidErrorDescrList = oErrorDescriptions;
     }

     /**
      * Return the validation error codes.
      *
      * @return Array of error codes
      */
     public int[] getValidationErrorCodes()
     {
         return mValidErrorCodeList;
     }

     /**
      * Return the validation error descriptions.
      *
      * @return Array of error descriptions
      */
     public String[] getValidationErrorDescriptions()
     {
         return mValidErrorDescrList;
     }

     //---- Object overrides ----------------------------------------------------

     /**
      * Return a descriptive string with the object's member data
      *
      * @return A string buffer
      */
     public String toString()
     {
         StringBuffer oStr = new StringBuffer(1024);

         oStr.append(super.toString());
         oStr.append('\n');

         // Descriptions are read at the index of their code, so both arrays are expected to be the
         // same length. Example: codes {10021, 10023} with descriptions {"x", "y"} append
         // "10021:x10023:y".
         boolean fErrorDecrListValid = false;
         int i,
             iLength;

         // With no codes, only the superclass text and a newline are returned.
         if(mValidErrorCodeList != null)
         {
            if(mValidErrorDescrList != null)
            {
                fErrorDecrListValid = true;
            }

            iLength = mValidErrorCodeList.length;
            for(i=0; i < iLength; i++)
            {
                oStr.append(mValidErrorCodeList[i]);
                oStr.append(':');
                // When the descriptions are null, each code is followed by ":null".
                if(fErrorDecrListValid == true)
                {
                    oStr.append(mValidErrorDescrList[i]);
                }
                else
                {
                    oStr.append("null");
                }
            }
         }

         return oStr.toString();
     }

    //----- Private Data Members -----------------------------------------

    private int[] mValidErrorCodeList = null;
    private String[] mValidErrorDescrList = null;

}
