package com.seldevia.ci;

/**
 * This exception is thrown if the document is in invalid assignment state
 */
public class CiAssignStateException
  extends CiException
{
    //----- Constructor ----------------------------------------------

    /**
     * Constructor
     *
     * @param iCode Exception/error code
     * @param strMessage Exception/error message
     */
    public CiAssignStateException(int iCode, String strMessage)
    {
        super(iCode, strMessage);
    }

     /**
     * Constructor
     *
     * @param exOriginal Original exception.
     */
    public CiAssignStateException(CiException exOriginal)
    {
        // Rewraps an existing CiException as this narrower type so callers can catch
        // assignment-state failures on their own.
        super(exOriginal);
    }
}
