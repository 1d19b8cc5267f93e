/*
 * Checked exception that pairs a message with an integer error code taken from the constants
 * below. Constructors given no code use kiGenericError. Constructors given a Throwable keep only
 * that Throwable's toString() text as the message and do not chain it as the cause.
 */
package com.seldevia.cps.defs;

public class CpsException extends java.lang.Exception {

    /* ************************************************
     * constants
     * ************************************************/

    public static final int kiGenericError                     = 0;
    public static final int kiCouldnotConnectToDocbase         = 1;
    public static final int kiCouldnotGetDocument              = 2;
    public static final int kiCouldnotFindResourceServerNode   = 3;
    public static final int kiCouldnotProcessDocument          = 4;
    public static final int kiDocumentDoesNotNeedProcessing    = 5;
    /**
     * SmartTagger uses this code for every registry lookup failure.
     */
    public static final int kiCouldnotConnectToCps             = 6;


    /* ************************************************
     * member attributes
     * ************************************************/

    public int miErrorCode;



    /* ************************************************
     * constructors and initializers
     * ************************************************/

    public CpsException(String strMessage) {

        super(strMessage);
        miErrorCode = kiGenericError;
    }

    public CpsException(Throwable tException) {

        // A null argument throws NullPointerException here. The cause is not chained, so
        // getCause() returns null and the original stack trace is lost.
        super(tException.toString());
        miErrorCode = kiGenericError;
    }

    public CpsException(String strMessage, int iErrorCode) {

        super(strMessage);
        miErrorCode = iErrorCode;
    }

    public CpsException(Throwable tException, int iErrorCode) {

        super(tException.toString());
        miErrorCode = iErrorCode;
    }

    /* ************************************************
     * public methods
     * ************************************************/

    public int errorCode() {

        return miErrorCode;
    }
}
