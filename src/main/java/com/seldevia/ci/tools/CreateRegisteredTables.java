/*
 * Checks for, drops and creates the CIS server's registered tables through a
 * RegisteredTableCreator, using the session set up by the inherited CisScript.execute. Each of
 * -Check, -Drop and -Create acts only when its value equals "true", ignoring case. They run in
 * that fixed order within one session, so -Drop:true -Create:true drops and then recreates the
 * tables.
 */
package com.seldevia.ci.tools;

import com.seldevia.ci.imp.RegisteredTableCreator;
import com.seldevia.ci.util.CmdLineList;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

/**
 * This script allows the user to drop, create, and check the status for the tables used by the CIS Server.
 * 
 * To drop the tables: <n>  com.seldevia.ci.tools.CreateRegisteredTables -Repository:<docbase> -Username:<login_name> -Password:<password> -Drop:true" 
 * To create the tables: <n> com.seldevia.ci.tools.CreateRegisteredTables -Repository:<docbase> -Username:<login_name> -Password:<password> -Create:true" 
 * To check the table status: <n> com.seldevia.ci.tools.CreateRegisteredTables -Repository:<docbase> -Username:<login_name> -Password:<password> -Check:true"

 */
public class CreateRegisteredTables extends CisScript {
    private static final String NAME = "create_registered_tables";
    private static final String HELP = "Use this script to create tables used by the CIS server if it was not automatically done during the product installation.";
    private static final String DROP_PARAM = "-Drop";
    private static final String CREATE_PARAM = "-Create";
    private static final String CHECK_PARAM = "-Check";
    
    /**
     * All three are optional, so the usage line shows each in brackets.
     */
    private static final CisScript.Param[] PARAMS = new CisScript.Param[] {
            new CisScript.Param(DROP_PARAM, false, "Drops the tables in the docbase"),
            new CisScript.Param(CREATE_PARAM, false, "Create the tables in the docbase"),
            new CisScript.Param(CHECK_PARAM, false, "Check the tables in the docbase")      
            };

    private CreateRegisteredTables() {
        super(NAME, HELP, PARAMS);
    }

    @Override
    protected void execute(CmdLineList args, String docbase, IDfSessionManager manager) throws DfException {
        // The session is taken before the flags are read, so even the usage path opens one and
        // then releases it.
        IDfSession session = manager.getSession(docbase);
        // Set by any action that ran. If it is still false, no flag held "true" (for example
        // -Create:yes), and usage is shown.
        boolean done = false;
        
        try 
            {
        	RegisteredTableCreator tableCreator = new RegisteredTableCreator("admingroup");
            if (  "true".equalsIgnoreCase(args.get(CHECK_PARAM)) ) 
            {
            	// printf adds no line separator, so the answer is printed without a trailing
            	// newline.
            	if(tableCreator.checkTablesArePresentAndRegisteredV1(session))
            		System.out.printf("YES, TABLES ARE PRESENT");
            	else
            		System.out.printf("NO, TABLES ARE NOT PRESENT");            	
            	done = true;       	          	
            } 
            if (  "true".equalsIgnoreCase(args.get(DROP_PARAM)) ) 
            {           				
				tableCreator.dropTables(session);
				done = true;
            }            
            if( "true".equalsIgnoreCase(args.get(CREATE_PARAM)) )
            {            	
            	tableCreator.createTables(session);            		
            	done = true;
            }
            if (!done) {
            	showUsage("None or Wrong option");
            }
        } finally {
            // Released in finally so a failing drop or create still returns the session to the
            // manager.
            manager.release(session);
        }
    }

    /**
     * Main function.
     * 
     * @param args
     *            arguments
     */
    public static void main(String[] args) {
        CreateRegisteredTables script = new CreateRegisteredTables();
        script.execute(args);
    }
}
