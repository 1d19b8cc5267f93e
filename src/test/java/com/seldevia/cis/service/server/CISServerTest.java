/*
 * Tests the server end to end in a temporary home directory by starting a test server, driving it
 * over a socket, stopping it and reading back what it wrote. The tests cover three cases: a
 * system-user update, a serialized object of an unexpected class, and a start through main with a
 * required key missing.
 */
package com.seldevia.cis.service.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.seldevia.cis.service.command.CommandFactory;
import com.seldevia.cis.service.internal.adapter.dfc.DfcUserCredentials;
import com.seldevia.cis.service.internal.config.ServerProperty;
import com.seldevia.cis.shared.config.CISProperties;
import com.seldevia.cis.shared.config.ConfigurationException;

import java.io.File;
import java.io.ObjectOutputStream;
import java.math.BigInteger;
import java.net.Socket;
import java.nio.file.Files;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class CISServerTest
{
   /**
    * JUnit creates a fresh directory for each test, and it serves as the server's home for the
    * properties and credentials files.
    */
   @TempDir
   File m_home;

   @Test
   void startsStoresTheSystemUserAndStops() throws Exception
   {
      // an integer setting with trailing white space is read as validated
      CisTestServer server = new CisTestServer(m_home, "cis", "cis.server.execution.threads=2 ");
      server.start();

      CISClient client = new CISClient("localhost", server.m_port);
      client.start();
      client.sendCommand(CommandFactory.createUpdateSystemUserCommand("ciadmin", "s3cret", "cis"));
      client.stop();
      assertTrue(server.stop());

      // The properties are reloaded from disk after stop, so the checks below see what the server
      // persisted.
      CISProperties properties = new CISProperties(new File(m_home, "cis.properties"));
      ServerProperty.validate(properties);
      DfcUserCredentials credentials = new DfcUserCredentials("cis", properties);
      assertEquals("ciadmin", credentials.getLogin());
      assertEquals("s3cret", credentials.getPassword());
      String stored = new String(Files.readAllBytes(new File(m_home, "credentials/user_cis.properties").toPath()));
      // The password must be recoverable through the credentials class but must not appear as
      // plain text in the stored file.
      assertTrue(!stored.contains("s3cret"));
   }

   @Test
   void anObjectOfAnotherClassThanTheCommandsEndsTheConnectionUnread() throws Exception
   {
      CisTestServer server = new CisTestServer(m_home, "cis");
      server.start();
      try (Socket socket = new Socket("localhost", server.m_port))
      {
         // The timeout makes the read below fail rather than hang if the server keeps the
         // connection open.
         socket.setSoTimeout(10000);
         ObjectOutputStream out = new ObjectOutputStream(socket.getOutputStream());
         out.writeObject(new BigInteger("42"));
         out.flush();
         // the server's stream header, then the server closes the connection
         assertEquals(4, socket.getInputStream().readAllBytes().length);
      }
      assertTrue(server.stop());
   }

   @Test
   void aMissingRequiredKeyStopsTheStart() throws Exception
   {
      new CisTestServer(m_home, null);
      ConfigurationException refused = assertThrows(ConfigurationException.class,
            () -> CISServer.main(new String[] { m_home.getPath() }));
      assertEquals("Missing required property [cis.server.repository]", refused.getMessage());
   }
}
