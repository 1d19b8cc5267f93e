/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its component host (comp.core), written from the project's callers.
 */
package com.seldevia.bi.comp.core;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.Remote;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.RMIServerSocketFactory;
import java.rmi.server.RemoteObject;
import java.rmi.server.UnicastRemoteObject;

/**
 * Object broker of the engine platform: names remote objects in the RMI registry on the default port
 * (1099) of this machine, which it creates when none runs. Objects and the registry it creates listen
 * on the loopback address only; clients get stubs for the address in java.rmi.server.hostname, so run
 * the process with -Djava.rmi.server.hostname=127.0.0.1.
 */
public final class ObjectBroker
{
   private static final ObjectBroker s_broker = new ObjectBroker();
   private static final RMIServerSocketFactory s_loopback = new LoopbackSocketFactory();

   /** the registry this process created, if any */
   private Registry m_registry;

   private ObjectBroker()
   {
   }

   public static ObjectBroker access()
   {
      return s_broker;
   }

   /** Exports the object and binds it under the name (replacing an earlier binding). */
   public synchronized void register(String name, IRemoteObject object) throws ObjectBrokerException
   {
      try
      {
         object.remObjectName(name);
         object.setRemoteMode();
         Remote stub = UnicastRemoteObject.exportObject(object, 0, null, s_loopback);
         try
         {
            registry().rebind(name, stub);
         }
         catch (RemoteException e)
         {
            UnicastRemoteObject.unexportObject(object, true);
            throw e;
         }
      }
      catch (RemoteException e)
      {
         throw new ObjectBrokerException("Could not register " + name, e);
      }
   }

   /** Unbinds the name if it still names the object, and unexports the object. */
   public synchronized void unRegister(String name, IRemoteObject object) throws ObjectBrokerException
   {
      try
      {
         Registry registry = registry();
         try
         {
            if (RemoteObject.toStub(object).equals(registry.lookup(name)))
               registry.unbind(name);
         }
         catch (NotBoundException e)
         {
            // already gone
         }
         UnicastRemoteObject.unexportObject(object, true);
      }
      catch (RemoteException e)
      {
         throw new ObjectBrokerException("Could not unregister " + name, e);
      }
   }

   private Registry registry() throws RemoteException
   {
      if (m_registry != null)
         return m_registry;
      Registry registry = LocateRegistry.getRegistry("127.0.0.1", Registry.REGISTRY_PORT);
      try
      {
         registry.list();
         return registry;
      }
      catch (ConnectException e)
      {
         m_registry = LocateRegistry.createRegistry(Registry.REGISTRY_PORT, null, s_loopback);
         return m_registry;
      }
   }

   private static final class LoopbackSocketFactory implements RMIServerSocketFactory
   {
      public ServerSocket createServerSocket(int port) throws IOException
      {
         return new ServerSocket(port, 0, InetAddress.getLoopbackAddress());
      }
   }
}
