/*
 * Prepares a server home for tests and drives the server's start and stop. The constructor picks a
 * free port by binding port 0 and closing the socket. It then writes cis.properties with that
 * port, the optional repository, one created folder per dir setting and any extra lines. start
 * runs CISServer.main on its own thread and probes the port with CISClient until a connection
 * succeeds. stop uses CISServerStopper and joins that thread.
 */
package com.seldevia.cis.service.server;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.net.ServerSocket;

/**
 * Test helper: a CIS server home with its configuration, on a free loopback port, started through CISServer.main.
 */
public class CisTestServer
{
   public final File m_home;
   public final int m_port;
   private Thread m_thread;
   /**
    * Written by the server thread and read by the test thread, so it is volatile.
    */
   private volatile Throwable m_failure;

   public CisTestServer(File home, String repository, String... extraLines) throws IOException
   {
      m_home = home;
      try (ServerSocket socket = new ServerSocket(0))
      {
         m_port = socket.getLocalPort();
      }
      String[] dirs = { "credentials", "synchronization", "docexclusion", "file_docset" };
      try (Writer writer = new FileWriter(new File(home, "cis.properties")))
      {
         writer.write("cis.server.port=" + m_port + "\n");
         if (repository != null)
            writer.write("cis.server.repository=" + repository + "\n");
         for (String dir : dirs)
         {
            // Every folder is created first and then written as cis.server.<name>.dir with its
            // absolute path, using forward slashes.
            File folder = new File(home, dir);
            folder.mkdirs();
            writer.write("cis.server." + dir + ".dir=" + folder.getAbsolutePath().replace('\\', '/') + "\n");
         }
         for (String line : extraLines)
            writer.write(line + "\n");
      }
   }

   /** Starts CISServer.main in a thread and waits until it listens. */
   public void start() throws Exception
   {
      m_thread = new Thread(() -> {
         try
         {
            CISServer.main(new String[] { m_home.getPath() });
         }
         catch (Throwable t)
         {
            m_failure = t;
         }
      }, "CIS server under test");
      m_thread.start();
      // Polls up to 200 times every 50 ms, about 10 s, and stops early if main has already thrown;
      // that error becomes the cause of the exception below.
      for (int i = 0; i < 200 && m_failure == null; i++)
      {
         try
         {
            // A connection that opens and closes shows the server is listening; an IOException
            // means not yet.
            CISClient client = new CISClient("localhost", m_port);
            client.start();
            client.stop();
            return;
         }
         catch (IOException notYet)
         {
            Thread.sleep(50);
         }
      }
      throw new IllegalStateException("CIS server did not start", m_failure);
   }

   /** Stops the server with CISServerStopper; true when CISServer.main has ended. */
   public boolean stop() throws Exception
   {
      CISServerStopper.main(new String[] { "-host", "localhost", "-port", Integer.toString(m_port) });
      // Waits at most 20 s; a thread still alive afterwards makes stop return false.
      m_thread.join(20000);
      return !m_thread.isAlive() && m_failure == null;
   }
}
