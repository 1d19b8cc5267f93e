/*
 * Carries a CI error code and message plus an optional description, which toString adds on its own
 * line after the base exception's text.
 */
package com.seldevia.ci;

/**
 * CI validation exception
 */
public class CiValidationException extends CiException {

	private final String m_errorDescription;
	
	public CiValidationException(int errorCode, String message) {
		this(errorCode,message,null);
	}
	
	public CiValidationException(int errorCode, String message, String errorDescription) {
		super(errorCode, message);
		this.m_errorDescription = errorDescription;
	}

	@Override
	public String toString() {
		StringBuilder oStr = new StringBuilder();
		oStr.append(super.toString());
		// A null description, as the two-argument constructor passes, leaves the inherited
		// toString output unchanged.
		if (m_errorDescription != null) {
			oStr.append('\n');
			oStr.append(m_errorDescription);
		}
		return oStr.toString();
	}
}
