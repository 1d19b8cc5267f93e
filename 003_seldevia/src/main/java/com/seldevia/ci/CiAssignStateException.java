package com.seldevia.ci;

/**
 * CiState Operation Exception. Is thrown upon errors encountered during attempting invalid state transitions.
 */

public class CiAssignStateException extends CiException
{
    /**
     * constructor taking a message id and a message
     */
    public CiAssignStateException(int iMessageId, String strMessage)
    {
        super(iMessageId, strMessage);
    }

    /**
     * simple copy constructor
     */
    public CiAssignStateException(CiException e)
    {
        // Takes e's code, and the message becomes e.toString() through CiException(DfException).
        super(e);
    }

}
