package com.seldevia.ci.tools;

import com.seldevia.ci.util.CmdLineList;
import com.seldevia.ci.util.LogUtil;
import com.seldevia.cis.service.internal.adapter.dfc.DfcUserCredentials;
import com.seldevia.cis.service.internal.config.ServerProperty;
import com.seldevia.cis.shared.config.CISProperties;
import com.seldevia.cis.shared.config.CISProperty;
import com.seldevia.fc.client.DfClient;
import com.seldevia.fc.client.IDfClient;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfLoginInfo;
import com.seldevia.fc.common.IDfLoginInfo;

import java.io.File;

/**
 * Base class for CIS scripts. This provides the common options and manages
 * their parsing.
 * <p>
 * The options it manages are:
 * <ul>
 * <li>-Repository: repository name</li>
 * <li>-Username: repository user name</li>
 * <li>-Password: repository user's password</li>
 * <li>-CisConfDir: CIS configuration directory</li>
 * <li>-CisHomeDir: CIS server directory</li>
 * </ul>
 * It also supports the notion of CIS specific options, provided by
 * non-abstract subclasses.
 * 
 */
public abstract class CisScript {
    /**
     * Parameter name for the repository name.
     */
    public static final String REPOSITORY_PARAM = "-Repository";
    /**
     * Parameter name for the user name.
     */
    public static final String USER_PARAM = "-Username";
    /**
     * Parameter name for the password.
     */
    public static final String PASSWORD_PARAM = "-Password";
    /**
     * Script name, used only as the command name in usage output.
     */
    private final String m_name;
    private final String m_help;
    /**
     * Script-specific parameter descriptors; may be null, and every reader checks for null or
     * empty.
     */
    private final Param[] m_params;
    /**
     * The second-group options are not public, unlike the first group, and are read only by
     * execute(String[]).
     */
    private static final String CIS_CONF_DIR_PARAM = "-CisConfDir";
    private static final String CIS_HOME_DIR_PARAM = "-CisHomeDir";

    /**
     * Constructor for subclasses.
     * 
     * @param name
     *            script name
     * @param help
     *            help text describing the script
     * @param additionalParams
     *            array of CIS specific parameters, may be null.
     */
    protected CisScript(String name, String help, Param[] additionalParams) {
        m_name = name;
        m_help = help;
        // The array is stored without copying, so later changes by the caller show up in usage
        // output.
        m_params = additionalParams;
    }

    /**
     * Runs the script with the given arguments. This is supposed to be called
     * by the main once a concrete instance is created.
     * 
     * @param args
     *            arguments, expected to be in a ("parameter name", "parameter
     *            value") format.
     * @see #REPOSITORY_PARAM
     * @see #USER_PARAM
     * @see #PASSWORD_PARAM
     */
    public void execute(String[] args) {
        try {
            // Process common arguments
            CmdLineList oCmdLineList = new CmdLineList(args);
            // A null result means the option was not given; absence is detected only through these
            // nulls.
            String strDocbaseName = oCmdLineList.get(REPOSITORY_PARAM);
            String strDocbaseUser = oCmdLineList.get(USER_PARAM);
            String strPassword = oCmdLineList.get(PASSWORD_PARAM);
        	String strConfDir = oCmdLineList.get(CIS_CONF_DIR_PARAM);
        	String strHomeDir = oCmdLineList.get(CIS_HOME_DIR_PARAM);

        	// The first group is used only when all three values are present; the second group is
        	// then ignored, even if it was supplied.
        	if((strDocbaseName == null) || (strDocbaseUser == null) || (strPassword == null)) {
        		// A partly given first group is always rejected, even when both directories are
        		// present. The fallback runs only when the first group is entirely absent and both
        		// directories are given.
        		if((strDocbaseName != null) || (strDocbaseUser != null) || (strPassword != null) || (strConfDir == null) || (strHomeDir == null)) {
        			showUsage("Incomplete first group of options or missing second group of options. [r:" + strDocbaseName + " u:" + strDocbaseUser + " p:" + strPassword + " c:" + strConfDir + " w:" + strHomeDir + "]");
        			return;
        		} else {
        			// Get credentials from CIS conf files.
        			// For this to work assertions should be disabled.
        			
        			if (CISProperty.class.desiredAssertionStatus()) {
        				// This is only a warning; the script goes on with assertions enabled.
        				System.err.println("WARNING: assertions are enabled. Properties validation may fail.");
        				System.err.println("Please disable assertions to run scripts");
        			}
        			
        			// The properties file name is fixed; only its directory comes from the command
        			// line.
        			CISProperties props = new CISProperties(new File(strConfDir, "cis.properties"));
        			// The repository name comes from the configuration, because it was absent on
        			// the command line.
        			strDocbaseName = ServerProperty.DOCBASE.getValue(props);
        			// Credentials are resolved from the home directory, the repository just read,
        			// and the same properties.
        			DfcUserCredentials c = new DfcUserCredentials(strHomeDir, strDocbaseName, props);
        			strDocbaseUser = c.getLogin();
        			strPassword = c.getPassword();
        			// The password is never printed; a fixed mask replaces it.
        			System.out.println("From config files, found user=" + strDocbaseUser + ", password=" + "*****" + ", repository=" + strDocbaseName);
        		}
        	}
            // Establish Session
            IDfLoginInfo oLoginInfo = new DfLoginInfo();
            oLoginInfo.setUser(strDocbaseUser);
            oLoginInfo.setPassword(strPassword);
            IDfClient oDfClient = DfClient.getLocalClient();
            IDfSessionManager oSessionMgr = oDfClient.newSessionManager();
            // The identity is bound to the repository name, so subclasses must ask the manager for
            // sessions with this same docbase value.
            oSessionMgr.setIdentity(strDocbaseName, oLoginInfo);
            // call sub-class
            execute(oCmdLineList, strDocbaseName, oSessionMgr);
        } catch (Throwable oT) {
            // Every failure, including Errors thrown by the subclass body, ends here and is
            // logged, not rethrown.
            LogUtil.fatal(this, "Exception during processing", null, oT);
        }
    }

    /**
     * Subclass script body. In addition to the connection-related parameters,
     * subclasses can get additional parameters from the passed-in CmdLineList.
     * 
     * @param args
     *            access to non-connection parameters
     * @param docbase
     *            repository name
     * @param manager
     *            a repository session manager
     * @throws Exception
     *             exception if anything goes wrong
     */
    protected abstract void execute(CmdLineList args, String docbase,
            IDfSessionManager manager) throws Exception;

    /**
     * Prints usage help.
     * @param why explains why usage is printed (error).
     */
    protected void showUsage(String why) {
    	System.out.println();
		System.out.println("Error: " + why);
		System.out.println();
        // The short form leaves out the directory options, because the script wrapper supplies
        // them.
        System.out.print("Usage: " + m_name + " [" + REPOSITORY_PARAM
                + ":name " + USER_PARAM + ":name " + PASSWORD_PARAM
                + ":pass] ");
        System.out.println(showOtherParams());
        System.out.println();
        System.out.println("Using directly the Java class (JVM parameters not included):");
        System.out.print(getClass().getName() + " [" + REPOSITORY_PARAM
                + ":name " + USER_PARAM + ":name " + PASSWORD_PARAM
                + ":pass] [" + CIS_CONF_DIR_PARAM + ":confdir "
                + CIS_HOME_DIR_PARAM + ":homedir] ");
        System.out.println(showOtherParams());
        System.out.println();
        System.out.println(m_help);
        System.out.println();
        System.out.println("This script can be executed in two ways:");
        System.out.println("- If the parameters in the first group are supplied (-Repository, -Username, -Password)");
        System.out.println("  they are used to connect to the repository. They take precedence over the second group.");
        System.out.println("- The second group (-CisConfDir, -CisHomeDir) must be supplied (they are automatically supplied");
        System.out.println("  by the script version) if the first is not. The script then uses these directories to get to the CIS configuration");
        System.out.println("  and authentication information. This second way of running the script is suitable when the script is run on the CIS server machine.");
        System.out.println();
        System.out.println();
        System.out.println("First group (all parameters supplied together or absent together):");
        System.out.println("  " + REPOSITORY_PARAM + ":name       Repository name");
        System.out.println("  " + USER_PARAM + ":name         Repository user name");
        System.out.println("  " + PASSWORD_PARAM + ":pass         Repository user's password");
        System.out.println();
        System.out.println("Second group (the two parameters supplied together or absent together):");
        System.out.println("  " + CIS_CONF_DIR_PARAM + ":confdir    Absolute directory path in which cis.properties can be found");
        System.out.println("  " + CIS_HOME_DIR_PARAM + ":homedir    Absolute directory path in which the relative directory defined by property cis.server.credentials.dir can be found");
        System.out.println();
        // Nothing is listed when there are no script-specific parameters.
        if (m_params != null && m_params.length > 0) {
            System.out.println("Other parameter:");
            for (Param element : m_params) {
                System.out.println("  " + element.m_name + "\t\t"
                        + element.m_help);
            }
        }
    }

    /**
     * Builds the usage tail: optional parameters go in brackets and each entry is followed by a
     * space. For example, PARAMS of CreateRegisteredTables gives "[-Drop] [-Create] [-Check] ".
     * Returns "" when there are no parameters.
     */
    private String showOtherParams() {
        if (m_params == null || m_params.length == 0) {
            return "";
        }
        StringBuilder oBuilder = new StringBuilder();
        for (Param element : m_params) {
            if (!element.m_required) {
                oBuilder.append('[');
            }
            oBuilder.append(element.m_name);
            if (!element.m_required) {
                oBuilder.append(']');
            }
            oBuilder.append(' ');
        }
        return oBuilder.toString();
    }

    /**
     * Utility class to hold a parameter descriptor.
     * @see CisScript
     * 
     */
    public static class Param {
        /**
         * Display text only; it may carry a value suffix such as ":filename", so it is not
         * necessarily the key passed to CmdLineList.get.
         */
        private final String m_name;
        private final String m_help;
        /**
         * Affects only the bracketing in usage output; nothing here enforces it.
         */
        private final boolean m_required;

        /**
         * Constructor.
         * @param name parameter name, possibly with a suffix indicating the meaning of its value
         * @param required if true, the parameter is mandatory
         * @param help help string
         */
        public Param(String name, boolean required, String help) {
            m_name = name;
            m_help = help;
            m_required = required;
        }
    }
}
