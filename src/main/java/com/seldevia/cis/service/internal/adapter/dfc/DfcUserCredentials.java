package com.seldevia.cis.service.internal.adapter.dfc;

import com.seldevia.cis.service.internal.config.ServerProperty;
import com.seldevia.cis.shared.config.CISProperties;
import com.seldevia.cis.shared.config.ConfigurationException;
import com.seldevia.cis.shared.log.Logger;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

/**
 * Saves the login username, password (encrypted) and repository name in a properties file with the following pattern:
 * 
 * <basedir>/user_<repositoryName>.properties with the format:
 * 
 * <login>
 * <encrypted password>
 * <repositoryName>
 * 
 * It requires one DfcUserCredentials instance per repository that we wish to store the password.  
 */
public class DfcUserCredentials 
{
	/** The prefix used for the filename */
	private final static String USER_PROPERTIES_PREFIX = "user_";
	
	/** The suffix used for the filename */
	private final static String USER_PROPERTIES_SUFFIX = ".properties";
	
	/** The login value for this set of credentials. */
	private final String m_login;
	
	/** The password for the repository */
	private final String m_password;
	
	/** The repository name */
	private final String m_repositoryName;
	
	/**
	 * Loads the credentials for the given repository. If the credentials are not saved, it will throw a {@link ConfigurationException}
	 * @param repositoryName
	 * @param properties
	 * @throws ConfigurationException if there is an error processing the credentials or reading the credentials file (ex: format is incorrect).
	 * @throws IOException 
	 */
	public DfcUserCredentials(String repositoryName, CISProperties properties) throws ConfigurationException, IOException
	{
		// A null prefix makes the file be looked up directly in the configured credentials
		// directory.
		this(null, repositoryName, properties);
	}
	
	/**
	 * Loads the credentials for the given repository. If the credentials are not saved, it will throw a {@link ConfigurationException}. The 
	 * credential file will be opened in the credentials directory, preceded by the given prefix. If prefix is null, it will use only the 
	 * credentials directory.
	 * @param prefix directory prefix
	 * @param repositoryName
	 * @param properties
	 * @throws ConfigurationException
	 * @throws IOException
	 */
	public DfcUserCredentials(String prefix, String repositoryName, CISProperties properties) throws ConfigurationException, IOException
	{
		File userCredentialsFile = getUserCredentialFile(prefix, repositoryName, properties);
		
		// Missing paths and directories are rejected here, before any reader is opened.
		if (!userCredentialsFile.isFile())
		{
			throw new ConfigurationException("No (normal) file found for repository credentials at " + userCredentialsFile + " (absolute path: " + userCredentialsFile.getAbsolutePath() + ")");
		}
		
		String encryptedPassword = null;
		// FileReader uses the platform default charset, the same one FileWriter uses in
		// setCredentials, so both sides must run with matching defaults.
		BufferedReader reader = new BufferedReader(new FileReader(userCredentialsFile));
		try
		{
			String login = reader.readLine();
			if (login == null)
			{
				throw new ConfigurationException("Missing login in repository credentials file " + userCredentialsFile +  " (absolute path: " + userCredentialsFile.getAbsolutePath() + ")");
			}
			// Lines are trimmed and blank lines are accepted as empty values; only a file ending
			// early is an error.
			m_login = login.trim();
			encryptedPassword = reader.readLine();
			if (encryptedPassword == null)
			{
				throw new ConfigurationException("Missing password in repository credentials file " + userCredentialsFile + " (absolute path: " + userCredentialsFile.getAbsolutePath() + ")");
			}
			encryptedPassword = encryptedPassword.trim();
			// The login variable is reused for the third line, the repository name.
			login = reader.readLine();
			if (login == null)
			{
				throw new ConfigurationException("Missing repository name in repository credentials file " + userCredentialsFile +  " (absolute path: " + userCredentialsFile.getAbsolutePath() + ")");
			}
			// The repository name comes from the file, not from the constructor argument, so the
			// two may differ.
			m_repositoryName = login.trim();
		} 
		finally 
		{
			// Closed in finally so a short file still releases its handle when a
			// ConfigurationException is thrown.
			reader.close();
		}
		try
		{
			// Decryption runs after all three lines are read, so m_repositoryName is already set
			// for the error message below.
			m_password = new DfcEncrypter().decrypt(encryptedPassword);
		} catch (IllegalArgumentException e)
		{
			String message = "Password cannot be decrypted for repository " + m_repositoryName;
			Logger.logError(this, message, e);
			throw new ConfigurationException(message, e);
		}
	}
	
	/**
	 * Saves the given repository credential, using the given properties to determine the file location where the credentials will be saved.
	 * @param login the user name to be used
	 * @param password the user name password to be used
	 * @param repositoryName the repository name
	 * @param properties
	 * @throws ConfigurationException if the password cannot be encrypted.
	 * @throws IOException 
	 */
	public static void setCredentials(String login, String password, String repositoryName, CISProperties properties) throws ConfigurationException, IOException
	{
		// No prefix is used, so this writes the file read by the two-argument constructor, not by
		// a prefixed one.
		File userCredentialsFile = getUserCredentialFile(null, repositoryName, properties);
		try
		{
			// Encrypting before opening the writer means a failure leaves any existing file
			// untouched, since FileWriter truncates.
			password = new DfcEncrypter().encrypt(password);
		} catch (IllegalArgumentException e)
		{
			String message = "Password cannot be encrypted for repository " + repositoryName;
			Logger.logError(DfcUserCredentials.class, message, e);
			throw new ConfigurationException(message, e);
		}
		PrintWriter writer = new PrintWriter(new BufferedWriter(new FileWriter(userCredentialsFile)));
		try
		{
			// The line order must match the constructor: login, encrypted password, repository
			// name. A value containing a line break would shift the fields.
			writer.println(login);
			writer.println(password);
			writer.println(repositoryName);
		} finally 
		{
			writer.close();
		}
	}
	
	/**
	 * The login username to be used 
	 * @return login username to be used 
	 */
	public String getLogin()
	{
		return m_login;
	}

	/**
	 * The clear-text password to be used.
	 * @return clear-text password to be used.
	 */
	public String getPassword()
	{
		return m_password;
	}

	/**
	 * The repository name
	 * @return repository name
	 */
	public String getRepositoryName()
	{
		return m_repositoryName;
	}
	
	/**
	 * Returns the {@link File} object corresponding to the given repository name.
	 * @param prefix directory prefix, may be null
	 * @param repositoryName the repository name
	 * @param properties
	 * @return the {@link File} object corresponding to the given repository name.
	 */
	private static File getUserCredentialFile(String prefix, String repositoryName, CISProperties properties)
	{
		// Example: prefix "/opt/cis", directory "conf/creds", repository "main" gives
		// /opt/cis/conf/creds/user_main.properties; with a null prefix the directory is used as
		// is.
		String baseDirectory = prefix == null ? "" : prefix + "/";
		baseDirectory += ServerProperty.CREDENTIALS_DIR.getFileValue(properties);
		return new File(baseDirectory, USER_PROPERTIES_PREFIX + repositoryName + USER_PROPERTIES_SUFFIX);
	}
}
