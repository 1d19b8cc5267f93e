/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfAttr;
import com.seldevia.fc.common.IDfLoginInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

/**
 * The local client: session managers, sessions, and the services and modules named in the
 * class-path registry (repository-classes.properties).
 */
public class DfClient implements IDfClient
{
   private static DfClient s_local;

   private DfClient()
   {
   }

   public static synchronized IDfClient getLocalClient() throws DfException
   {
      if (s_local == null)
         s_local = new DfClient();
      return s_local;
   }

   public IDfSessionManager newSessionManager() throws DfException
   {
      return new DfSessionManager();
   }

   /** A session with its own session manager; disconnect() ends it. */
   public IDfSession newSession(String docbase, IDfLoginInfo loginInfo) throws DfException
   {
      IDfSessionManager manager = newSessionManager();
      manager.setIdentity(docbase, loginInfo);
      return manager.getSession(docbase);
   }

   public IDfService newService(String serviceName, IDfSessionManager sessionManager) throws DfException
   {
      Object service = Registry.instantiate("service", serviceName);
      if (!(service instanceof DfService))
         throw new DfException(service.getClass().getName() + " registered for " + serviceName + " is not a service");
      ((DfService) service).setSessionManager(sessionManager);
      return (IDfService) service;
   }

   public IDfModule newModule(String docbase, String moduleName, IDfSessionManager sessionManager) throws DfException
   {
      Object module = Registry.instantiate("module", moduleName);
      if (!(module instanceof IDfModule))
         throw new DfException(module.getClass().getName() + " registered for " + moduleName + " is not a module");
      if (module instanceof DfSingleDocbaseModule)
         ((DfSingleDocbaseModule) module).bind(docbase, sessionManager);
      return (IDfModule) module;
   }

   /** Client settings: local_path is the folder for local copies of content (the temporary folder). */
   public IDfTypedObject getClientConfig() throws DfException
   {
      Layout layout = new Layout(Arrays.asList(new AttrDef("local_path", IDfAttr.DM_STRING, false, 0)));
      HashMap<String, ArrayList<Object>> values = new HashMap<String, ArrayList<Object>>();
      values.put("local_path", new ArrayList<Object>(Arrays.asList(new File(System.getProperty("java.io.tmpdir")).getAbsolutePath())));
      DfTypedObject config = new DfTypedObject();
      config.bind(null, layout, values);
      return config;
   }
}
