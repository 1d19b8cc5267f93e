/*
 * Defines the numeric error codes that CI exceptions carry, and constructors that turn a message,
 * another DfException or any Throwable into a coded exception. Client-library codes start at
 * 10000, validation codes run from 10020, and server codes start at 20000. Constructors that take
 * another exception also record it as the cause.
 */
package com.seldevia.ci;

import com.seldevia.fc.common.DfException;

/**
 * CiException is a base class for all CI specific DFC exceptions.
 */
public class CiException extends DfException
{
	// error codes
	// CI client library errors
	public static final int CI_ERROR 						= 10000;
	/**
	 * Client codes are offsets from CI_ERROR, so CI_E_INVALID_PARAMETERS is 10000 + 6 = 10006; the
	 * offsets 1 to 13 here are all distinct.
	 */
	public static final int CI_E_GENERAL_ERROR				= CI_ERROR + 1;
	public static final int CI_E_CONFIG_LOAD				= CI_ERROR + 2;
	public static final int CI_E_DFC_ERROR					= CI_ERROR + 3;
	public static final int CI_E_INIT_ERROR					= CI_ERROR + 4;
	public static final int CI_E_ILLEGAL_OPERATION			= CI_ERROR + 5;
	public static final int CI_E_INVALID_PARAMETERS			= CI_ERROR + 6;
	public static final int CI_E_INVALID_OBJECT				= CI_ERROR + 7;
	public static final int CIS_CONNECTION_ERROR			= CI_ERROR + 8;
	public static final int CI_E_INTERNAL_ERROR				= CI_ERROR + 9;
	public static final int CI_E_SYNC_DOCSET_ERROR			= CI_ERROR + 10;
	public static final int CI_E_INVALID_SYNCHRONIZER		= CI_ERROR + 11;
	public static final int CI_E_DOCSET_RUN_IN_PROGRESS			= CI_ERROR + 12;
	public static final int CI_E_DOCSET_RUN_UPDATE_INVALID_OBJECT		= CI_ERROR + 13;
	
	// validation errors
	public static final int CI_E_VALIDATION_ERROR			= CI_ERROR + 20;
	/**
	 * Validation codes take offsets 21 to 37, so CI_E_INSUFFICIENT_USER_RIGHTS is 10037, clear of
	 * the client codes 10001 to 10013.
	 */
	public static final int CI_E_INVALID_CATEGORY_CLASS		= CI_ERROR + 21;
	public static final int CI_E_INVALID_CATEGORY_OWNER		= CI_ERROR + 22;
	public static final int CI_E_INVALID_CATEGORY_NAME		= CI_ERROR + 23;
	public static final int CI_E_INVALID_CATEGORY_PARENT	= CI_ERROR + 24;
	public static final int CI_E_INVALID_CATEGORY_PARENT_TYPE = CI_ERROR + 25;
	public static final int CI_E_INVALID_TAXONOMY_NAME		= CI_ERROR + 26;
	public static final int CI_E_INVALID_TAXONOMY_PARENT	= CI_ERROR + 27;
	public static final int CI_E_INVALID_TAXONOMY_PARENT_TYPE = CI_ERROR + 28;
	public static final int CI_E_INVALID_TAXONOMY_VERSION	= CI_ERROR + 29;
	public static final int CI_E_INVALID_ASSIGN_STATE_OPERATION = CI_ERROR + 30;
	public static final int CI_E_INVALID_ASSIGN_STATE_TRANSITION = CI_ERROR + 31;
	public static final int CI_E_INVALID_ASSIGN_ACTION_TYPE	= CI_ERROR + 32;
	public static final int CI_E_INVALID_QUALIFIER_FORMAT	= CI_ERROR + 33;
	public static final int CI_E_DUPLICATE_OBJECT_NAME		= CI_ERROR + 34;
	public static final int CI_E_CANNOT_LOCATE_ACL			= CI_ERROR + 35;
	public static final int CI_E_CATEGORY_CLASS_CHANGE_CONFLICT	= CI_ERROR + 36;
	public static final int CI_E_INSUFFICIENT_USER_RIGHTS	= CI_ERROR + 37;
	
	// CI server errors
	public static final int CI_SRV_GENERAL_ERROR				= 20000;
	/**
	 * Server codes count up from 20000; for example, CI_SRV_DOC_PROCESSING_EMPTY_DOCUMENT is
	 * 20007.
	 */
	public static final int CI_SRV_DOCBASE_CONNECT_ERROR		= CI_SRV_GENERAL_ERROR + 1;
	public static final int CI_SRV_DOC_ACCESS_ERROR 			= CI_SRV_GENERAL_ERROR + 2;
	public static final int CI_SRV_UNKNOWN_RES_SERVER_NODE 		= CI_SRV_GENERAL_ERROR + 3;
	public static final int CI_SRV_DOC_PROCESSING_ERROR 		= CI_SRV_GENERAL_ERROR + 4;	// errors during document processing
	public static final int CI_SRV_DOC_DOES_NOT_NEED_PROCESSING	= CI_SRV_GENERAL_ERROR + 5;	// document format does not need processor
	public static final int CI_SRV_DOC_PROCESSING_UNKNOWN_FORMAT = CI_SRV_GENERAL_ERROR + 6;	// document format is unknown
	public static final int CI_SRV_DOC_PROCESSING_EMPTY_DOCUMENT = CI_SRV_GENERAL_ERROR + 7;	// document is empty
	
	public CiException(String strMessage) {
		// A message with no code is reported as CI_E_GENERAL_ERROR, which is 10001.
		super(CI_E_GENERAL_ERROR, strMessage);
	}

	public CiException(DfException e) {
		// Keeps the wrapped exception's code, and uses its full toString text rather than only its
		// message as the new message.
		super(e.getErrorCode(), e.toString());
		initCause(e);
	}
	
	public CiException(int iErrorCode, String strMessage){
		super(iErrorCode, strMessage);
	}

	public CiException(Throwable e, int iErrorCode) {
		// The code the caller passes replaces any code the cause carried, and only the cause's
		// message is reused, which may be null.
		super(iErrorCode,e.getMessage());
		initCause(e);
	}
	
	public CiException(Throwable e) {
		// A wrapped CiException keeps its own code, and any other Throwable gets
		// CI_E_GENERAL_ERROR. An argument whose static type is a DfException, including a
		// CiException, selects the DfException constructor above instead of this one.
		super(e instanceof CiException ? ((CiException) e).getErrorCode() : CI_E_GENERAL_ERROR,e.getMessage());
		initCause(e);
	}


}
