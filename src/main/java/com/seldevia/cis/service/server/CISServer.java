/*
 * Starts a CIS server from one command-line argument, the configuration directory, and reads the
 * port and repository from the properties file in that directory after validating it. It starts
 * the command processor's document set runner, then the synchronizer remote service, then the
 * command server on the port. The main thread then blocks in the processor until a stop arrives,
 * and shuts down the synchronizer before the command server.
 */
package com.seldevia.cis.service.server;

import com.seldevia.bi.comp.core.RemoteService;
import com.seldevia.bi.comp.core.ServiceHost;
import com.seldevia.ciservices.imp.SynchronizerSrv;
import com.seldevia.cis.service.internal.command.CISCommandProcessor;
import com.seldevia.cis.service.internal.communication.CommandServer;
import com.seldevia.cis.service.internal.config.ServerProperty;
import com.seldevia.cis.shared.config.CISProperties;
import com.seldevia.cis.shared.log.Logger;

import java.io.File;

/**
 * Starts a CIS server from the cis.properties of the configuration directory given on the command line;
 * it runs until a stop command arrives (see CISServerStopper).
 */
public class CISServer
{
   public static void main(String[] params) throws Exception
   {
      // Any argument count other than one prints the usage and returns before any file is read or
      // service started.
      if (params.length != 1)
      {
         System.out.println("Usage: CISServer <configuration directory holding " + CISProperties.CIS_PROPERTIES_FILE + ">");
         return;
      }
      CISProperties properties = new CISProperties(new File(params[0], CISProperties.CIS_PROPERTIES_FILE));
      // Validation runs before any value is read, so the port and repository lookups below work on
      // checked properties.
      ServerProperty.validate(properties);
      int port = ServerProperty.SERVER_PORT.getIntValue(properties);
      String repository = ServerProperty.DOCBASE.getValue(properties);

      CISCommandProcessor processor = new CISCommandProcessor(properties);
      processor.startDocSetRunner();
      // Started after the doc set runner: SynchronizerSrv's initialization throws when
      // DocSetRunner.access() answers null.
      RemoteService synchronizer = ServiceHost.start(SynchronizerSrv.class.getName());
      CommandServer commandServer = new CommandServer(port, processor);
      commandServer.start();
      Logger.logInfo(CISServer.class, "CIS server started for repository " + repository);

      // Blocks the main thread for the server's whole life; the shutdown steps below run only
      // after a stop command.
      processor.waitForStop();
      ServiceHost.stop(synchronizer);
      commandServer.stop();
      System.out.println("CIS server stopped");
   }
}
