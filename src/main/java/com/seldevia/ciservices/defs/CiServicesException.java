/*
 * Wraps service-layer failures as CiException values, using CI_SRV_GENERAL_ERROR as the state when
 * the caller gives none; one constructor appends extra detail to the wrapped message.
 */
package com.seldevia.ciservices.defs;

import com.seldevia.ci.CiException;

public class CiServicesException extends CiException
{

	public CiServicesException(String message)
	{
		super(CiException.CI_SRV_GENERAL_ERROR, message);
	}

	public CiServicesException(Throwable e)
	{
		super(e, CiException.CI_SRV_GENERAL_ERROR);
	}

	public CiServicesException(String message, int state)
	{
		super(state, message);
	}

	public CiServicesException(Throwable e, int state)
	{
		super(e, state);
	}

	public CiServicesException(Throwable e, int state, String message)
	{
		super(e, state);
		// Keeps the inherited message first and adds the caller's text after a CRLF line break.
		setMessage(new StringBuffer().append(getMessage()).append("\r\n").append(message).toString());
	}
}
