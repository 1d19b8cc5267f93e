/*
 * Command-line entry point that parses -host and -port, starts a CISClient, sends one stop-server
 * command and stops the client, printing progress after each step; exceptions from these steps
 * propagate out of main.
 */
package com.seldevia.cis.service.server;

import com.seldevia.cis.service.command.CommandFactory;

/**
 * Sends a stop command to a CIS server given by '-host' and '-port'.
 */
public class CISServerStopper
{
   public static void main(String[] params) throws Exception
   {
      Arguments args = parseArgs(params);

      System.out.println("\nStarting CIS client...");
      CISClient cisClient = new CISClient(args.m_host, args.m_port);
      cisClient.start();
      System.out.println("started");

      System.out.println("\nSending stop command...");
      cisClient.sendCommand(CommandFactory.createStopServerCommand());
      System.out.println("sent");

      System.out.println("\nStopping CIS client...");
      cisClient.stop();
      System.out.println("stopped");
   }

   private static Arguments parseArgs(String[] params)
   {
      Arguments args = new Arguments();

      try
      {
         String param;
         // Keys match case-insensitively and unknown arguments are skipped; for "-host srv -port
         // 9000" the index jumps past each value, giving host srv and port 9000.
         for (int idx = 0; idx < params.length; idx++)
         {
            param = params[idx];
            if (param.equalsIgnoreCase("-help"))
               printUsageAndExit();
            else if (param.equalsIgnoreCase("-host"))
               args.m_host = params[++idx];
            else if (param.equalsIgnoreCase("-port"))
               args.m_port = Integer.parseInt(params[++idx]);
         }

         // The -1 sentinel also rejects an explicit "-port -1"; a flag with no following value or
         // a non-numeric port raises an exception that is caught below.
         if (args.m_host == null || args.m_port == -1)
            throw new IllegalArgumentException("Missing parameter");
      }
      catch (Exception ex)
      {
         System.err.println("Invalid parameters: " + ex.getMessage());
         printUsageAndExit();
      }

      return args;
   }

   private static void printUsageAndExit()
   {
      System.out.println("\nParameters:");
      System.out.println("-host : server host");
      System.out.println("-port : server port");
      System.out.println("[-help] : display this help");

      // Exits with status 0 for both -help and invalid input, so main never receives unparsed
      // arguments.
      System.exit(0);
   }

   private static class Arguments
   {
      private String m_host = null;
      private int m_port = -1;
   }
}
