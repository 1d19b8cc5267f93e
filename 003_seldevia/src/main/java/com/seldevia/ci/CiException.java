package com.seldevia.ci;

import com.seldevia.fc.common.DfException;

/**
 * Base exception of the CI API. It carries a String message and an integer indicating the error type. The following
 * error codes are possible from any of the implementing methods of the Content management Interface API.
 */

public class CiException extends DfException
{
    /**
     * CI errors personally handled by CI Framework.
     */
    public static final int CI_ERROR                             = 10000;

    /**
     * CI_E_GENERAL_ERROR result when any known or unknown exception is encountered
     */
    public final static int CI_E_GENERAL_ERROR                   = 10001;

    /**
     * CI_E_CONFIG_LOAD result when error loading configuration
     */
    public final static int CI_E_CONFIG_LOAD                     = 10002;

    /**
     * CI_E_DFC_ERROR result when DFC error is encountered
     */
    public final static int CI_E_DFC_ERROR                       = 10003;

    /**
     * CI_E_INIT_ERROR result when Initialization error is encountered
     */
    public final static int CI_E_INIT_ERROR                      = 10004;

    /**
     * CI_E_ILLEGAL_OPERATION result when invalid operation is attempted with the object
     */
    public final static int CI_E_ILLEGAL_OPERATION               = 10005;

    /**
     * CI_E_INVALID_PARAMETERS result when parameters passed to method are invalid
     */
    public final static int CI_E_INVALID_PARAMETERS              = 10006;

    /**
     * CI_E_INVALID_OBJECT result when a Category object is invalid for carrying out the requested operation
     */
    public final static int CI_E_INVALID_OBJECT                  = 10007;

    /**
     * CIS_CONNECTION_ERROR result when CIS error is encountered
     */
    public final static int CIS_CONNECTION_ERROR                 = 10008;

    /**
     * CI_E_INTERNAL_ERROR result when internal framework error is encountered
     */
    public final static int CI_E_INTERNAL_ERROR                  = 10009;

    /**
     * CI_E_SYNC_DOCSET_ERROR result when synchronizer starting error is encountered
     */
    public final static int CI_E_SYNC_DOCSET_ERROR               = 10010;

    /**
     * CI_E_INVALID_SYNCHRONIZER result when a synchronizer is invalid
     */
    public final static int CI_E_INVALID_SYNCHRONIZER               = 10011;
    
    /**
     * CI_E_DOCSET_RUN_IN_PROGRESS result when warning that a synchronizer
     * for a docset is already running
     */
    public final static int CI_E_DOCSET_RUN_IN_PROGRESS               = 10012;
    
    /**
     * CI_E_DOCSET_RUN_UPDATE_INVALID_OBJECT result when the docset id does not
     * refer to a valid docset object or the update arguments are not valid
     */
    public final static int CI_E_DOCSET_RUN_UPDATE_INVALID_OBJECT               = 10013;
    
    
    /*******************************************************************************
     * Validation Exceptions.
     *******************************************************************************/

    /**
     * CI_E_VALIDATION_ERROR is the base code for all validation exceptions
     */
    public final static int CI_E_VALIDATION_ERROR                = 10020;

    /**
     * CI_E_INVALID_CATEGORY_CLASS result when invalid category class is specified while creating a category object
     */
    public final static int CI_E_INVALID_CATEGORY_CLASS          = 10021;

    /**
     * CI_E_INVALID_CATEGORY_OWNER result when invalid category owner is specified
     */
    public final static int CI_E_INVALID_CATEGORY_OWNER          = 10022;

    /**
     * CI_E_INVALID_CATEGORY_NAME result when invalid category name is specified
     */
    public final static int CI_E_INVALID_CATEGORY_NAME           = 10023;

    /**
     * CI_E_INVALID_CATEGORY_PARENT result when invalid category parent id is specified
     */
    public final static int CI_E_INVALID_CATEGORY_PARENT         = 10024;

    /**
     * CI_E_INVALID_CATEGORY_PARENT_TYPE result when category parent type is invalid
     */
    public final static int CI_E_INVALID_CATEGORY_PARENT_TYPE    = 10025;

    /**
     * CI_E_INVALID_TAXONOMY_NAME result when invalid taxonomy name is specified
     */
    public final static int CI_E_INVALID_TAXONOMY_NAME           = 10026;

    /**
     * CI_E_INVALID_TAXONOMY_PARENT result when invalid taxonomy parent id is specified
     */
    public final static int CI_E_INVALID_TAXONOMY_PARENT         = 10027;

    /**
     * CI_E_INVALID_TAXONOMY_PARENT_TYPE result when taxonomy parent type is invalid
     */
    public final static int CI_E_INVALID_TAXONOMY_PARENT_TYPE    = 10028;

    /**
     * CI_E_INVALID_TAXONOMY_VERSION result when invalid taxonomy version is specified
     */
    public final static int CI_E_INVALID_TAXONOMY_VERSION        = 10029;

    /**
     * CI_E_INVALID_ASSIGN_STATE_OPERATION result when invalid operation is attempted with an operation object
     */
    public final static int CI_E_INVALID_ASSIGN_STATE_OPERATION  = 10030;

    /**
     * CI_E_INVALID_ASSIGN_STATE_TRANSITION result when invalid state transition is attempted
     */
    public final static int CI_E_INVALID_ASSIGN_STATE_TRANSITION = 10031;

    /**
     * CI_E_INVALID_ASSIGN_ACTION_TYPE result when invalid action type is specified while creating an assignment object
     */
    public final static int CI_E_INVALID_ASSIGN_ACTION_TYPE      = 10032;

    /**
     * CI_E_INVALID_QUALIFIER_FORMAT result when invalid qualifier object syntax is specified while saving an assignment
     * object
     */
    public final static int CI_E_INVALID_QUALIFIER_FORMAT        = 10033;

    /**
     * CI_E_DUPLICATE_OBJECT_NAME result when the specified name conflicts with an existing object
     */
    public final static int CI_E_DUPLICATE_OBJECT_NAME           = 10034;

    /**
     * CI_E_CANNOT_LOCATE_ACL result when an ACL cannot be located
     */
    public final static int CI_E_CANNOT_LOCATE_ACL               = 10035;

    /**
     * CI_E_CATEGORY_CLASS_CHANGE_CONFLICT result when a category class change conflicts
     */
    public final static int CI_E_CATEGORY_CLASS_CHANGE_CONFLICT  = 10036;

    /**
     * CI_E_INSUFFICIENT_USER_RIGHTS result when the current user lacks sufficient privileges to complete the operation
     */
    public final static int CI_E_INSUFFICIENT_USER_RIGHTS        = 10037;

    /**
     * CI Server Service error messages.
     */
    /**
     * CI_SRV_GENERAL_ERROR general error code
     */
    public final static int CI_SRV_GENERAL_ERROR = 20000;

    /**
     * CI_SRV_DOCBASE_CONNECT_ERROR docbase connection error code
     */
    public final static int CI_SRV_DOCBASE_CONNECT_ERROR = 20001;

    /**
     * CI_SRV_DOC_ACCESS_ERROR document access error code
     */
    public final static int CI_SRV_DOC_ACCESS_ERROR = 20002;

    /**
     * CI_SRV_UNKNOWN_RES_SERVER_NODE unknown CI resource server
     */
    public final static int CI_SRV_UNKNOWN_RES_SERVER_NODE = 20003;

    /**
     * CI_SRV_DOC_PROCESSING_ERROR document processing error code
     */
    public final static int CI_SRV_DOC_PROCESSING_ERROR = 20004;

    /**
     * CI_SRV_DOC_DOES_NOT_NEED_PROCESSING error code
     */
    public final static int CI_SRV_DOC_DOES_NOT_NEED_PROCESSING = 20005;

    /**
     * CI_SRV_DOC_PROCESSING_UNKNOWN_FORMAT error code
     */
    public final static int CI_SRV_DOC_PROCESSING_UNKNOWN_FORMAT = 20006;

    /**
     * CI_SRV_DOC_PROCESSING_EMPTY_DOCUMENT error code
     */
    public final static int CI_SRV_DOC_PROCESSING_EMPTY_DOCUMENT = 20007;

    /**
     * Constructor that takes a string message
     */
    public CiException(String strMessage)
    {
        // A message with no code gets CI_E_GENERAL_ERROR. Codes from 10000 are client errors,
        // 10020 and up are validation errors, and 20000 and up are server service errors.
        super(CI_E_GENERAL_ERROR, strMessage);
    }

    /**
     * Copy constructor
     */
    public CiException(DfException e)
    {
        // Keeps e's error code but uses e.toString() as the message. e is not passed on as the
        // cause, so its stack trace is not carried over.
        super(e.getErrorCode(), e.toString());
    }

    /**
     * Constructor taking an error code and a message
     */
    public CiException(int iErrCode, String strMsg)
    {
        // The code is passed through unchecked, so any int is accepted, including values outside
        // the constants above.
        super(iErrCode, strMsg);
    }

    /**
     * constructor that takes an exception to copy
     */
    public CiException(Throwable cause, int iErrCode)
    {
        // Only cause.getMessage() is kept, and it may be null. The cause itself must not be null,
        // and it is not attached to the new exception.
        super(iErrCode, cause.getMessage());
    }

    /**
     * constructor that takes an exception to copy. Here, the CI error code is set to default
     */
    public CiException(Throwable cause)
    {
        // Same as above, with the code fixed to CI_E_GENERAL_ERROR.
        super(CI_E_GENERAL_ERROR, cause.getMessage());
    }

}
