/*
 * Wraps a CommandClient bound to one host and port: construct it, start it, send commands, then
 * stop it.
 */
package com.seldevia.cis.service.server;

import com.seldevia.cis.service.command.Command;
import com.seldevia.cis.service.internal.command.ExecutableCommand;
import com.seldevia.cis.service.internal.communication.CommandClient;

import java.io.IOException;

public class CISClient
{
   private final CommandClient m_commandClient;

   public CISClient(String serverHost, int serverPort) throws IOException
   {
      m_commandClient = new CommandClient(serverHost, serverPort);
   }

   public void start() throws IOException
   {
      m_commandClient.start();
   }

   public void stop()
   {
      m_commandClient.stop();
   }

   public int getServerVersion()
   {
      return m_commandClient.getMaxServerVersion();
   }

   /**
    * The cast means any Command that is not an ExecutableCommand fails here with
    * ClassCastException before anything is sent.
    */
   public void sendCommand(Command command) throws IOException
   {
      m_commandClient.sendCommand((ExecutableCommand)command);
   }
}
