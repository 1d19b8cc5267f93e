/*
 * Implements Encrypter by delegating both directions to RegistryPasswordUtils, and converts its
 * checked DfException into an unchecked IllegalArgumentException that keeps the original as cause.
 */
package com.seldevia.cis.service.internal.adapter.dfc;

import com.seldevia.cis.shared.config.CISProperty;
import com.seldevia.cis.shared.config.Encrypter;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.tools.RegistryPasswordUtils;

class DfcEncrypter implements Encrypter
{	
	/**
	 * This check only runs when the JVM has assertions enabled, so a rename is caught at class
	 * load only in that mode.
	 */
	static
	{
		// Assert that DfcEncrypter class name has not changed since it is accessed by introspection, by com.seldevia.cis.shared.config.CISProperty
		assert DfcEncrypter.class.getName().equals("com.seldevia.cis.service.internal.adapter.dfc.DfcEncrypter") : DfcEncrypter.class + " class name has changed but it is accessed by introspection by " + CISProperty.class;
	}
	
	public String encrypt(String clearTextPassword) throws IllegalArgumentException
	{
		try {
			return RegistryPasswordUtils.encrypt(clearTextPassword);
		} catch (DfException e) {
			// DfcUserCredentials catches this exception and rethrows it as a
			// ConfigurationException.
			throw new IllegalArgumentException("Unable to encrypt the string", e);
		}
	}
	
	public String decrypt(String encryptedPassword) throws IllegalArgumentException
	{
		try {
			return RegistryPasswordUtils.decrypt(encryptedPassword);
		} catch (DfException e) {
			throw new IllegalArgumentException("Unable to decrypt the string", e);
		}
	}
	
}
