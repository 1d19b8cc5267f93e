/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

/**
 * The client: session managers, sessions, services and modules.
 */
public interface IDfClient
{
   IDfSessionManager newSessionManager() throws DfException;

   IDfSession newSession(String docbase, IDfLoginInfo loginInfo) throws DfException;

   IDfService newService(String serviceName, IDfSessionManager sessionManager) throws DfException;

   /** Creates the module registered for an interface name, bound to a docbase (the process engine's part). */
   IDfModule newModule(String docbase, String moduleName, IDfSessionManager sessionManager) throws DfException;

   IDfTypedObject getClientConfig() throws DfException;
}
