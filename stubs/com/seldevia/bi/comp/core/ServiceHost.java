/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its component host (comp.core), written from the project's callers.
 */
package com.seldevia.bi.comp.core;

import java.lang.reflect.InvocationTargetException;

/**
 * The engine's part in running a remote service: creates the service (which registers itself with the
 * ObjectBroker), runs its lifecycle hooks and serves until the process is stopped, when it runs the
 * service's deinitialize hook.
 *
 * Usage: java -Djava.rmi.server.hostname=127.0.0.1 ... com.seldevia.bi.comp.core.ServiceHost SERVICE_CLASS
 */
public final class ServiceHost
{
   private ServiceHost()
   {
   }

   /** Creates the service of the class (a RemoteService with a public no-argument constructor) and makes it ready. */
   public static RemoteService start(String className) throws Exception
   {
      RemoteService service;
      try
      {
         service = (RemoteService) Class.forName(className).getConstructor().newInstance();
      }
      catch (InvocationTargetException e)
      {
         throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
      }
      try
      {
         service.start();
      }
      catch (RuntimeException e)
      {
         try
         {
            service.stop();
         }
         catch (RuntimeException e2)
         {
            e.addSuppressed(e2);
         }
         throw e;
      }
      return service;
   }

   public static void stop(RemoteService service)
   {
      service.stop();
   }

   public static void main(String[] args) throws InterruptedException
   {
      if (args.length != 1)
      {
         System.err.println("usage: ServiceHost SERVICE_CLASS");
         System.exit(2);
      }
      final RemoteService service;
      try
      {
         service = start(args[0]);
      }
      catch (Exception e)
      {
         MsgLog.access().errorMessage("ServiceHost", "Could not start " + args[0] + ": " + e, e);
         System.exit(1);
         return;
      }
      Runtime.getRuntime().addShutdownHook(new Thread(() -> stop(service)));
      System.out.println(service.label() + " is serving as " + service.remObjectName());
      Thread.currentThread().join();
   }
}
