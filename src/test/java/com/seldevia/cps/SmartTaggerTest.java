/*
 * Points the docbase data directory and the resource directory file at temporary files and creates
 * one text document with two keywords through an ordinary docbase session. It then starts
 * SmartTagger with ServiceHost. Both tests call the client facade on loopback. The directory file
 * maps properties 10 and 11 to Title and Keywords and tagging entries 20 and 21 to two folders,
 * for the node "finance-node". The document's text contains "invoice" but not "purchase order", so
 * exactly one link, /Finance/Invoices, is expected. A node missing from the directory must fail
 * with a CpsException.
 */
package com.seldevia.cps;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import com.seldevia.bi.comp.core.RemoteService;
import com.seldevia.bi.comp.core.ServiceHost;
import com.seldevia.ci.CiTestDocbase;
import com.seldevia.cps.api.SmartTagger;
import com.seldevia.cps.defs.CpsException;
import com.seldevia.cps.defs.IDocumentLinks;
import com.seldevia.cps.defs.IDocumentProperties;
import com.seldevia.cps.defs.IDocumentProperty;
import com.seldevia.cps.defs.ISmartTaggingResults;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.client.IDfSysObject;

/**
 * Smart tagging through the client facade, against SmartTagger started as the README's
 * example does (ServiceHost, registry on port 1099, loopback).
 */
class SmartTaggerTest
{
   private static final String DOCBASE = CiTestDocbase.DOCBASE;
   private static final String USER = "tagger";
   private static final String PASSWORD = "secret";

   @TempDir
   static Path s_tmp;
   private static RemoteService s_service;
   private static String s_docId;

   @BeforeAll
   static void startService() throws Exception
   {
      // The data directory has to be set before the session manager below is created.
      CiTestDocbase.useDataDir(s_tmp.resolve("data").toFile());
      Path directory = s_tmp.resolve("resourcedir.txt");
      // Each map line links a property or tagging entry, by its id, to the external name the
      // results report.
      Files.write(directory, String.join("\n",
         "node 1 7 finance-node",
         "property 10 object_name",
         "property 11 keywords",
         "tagging 20 invoice",
         "tagging 21 purchase order",
         "map 10 1 Title",
         "map 11 1 Keywords",
         "map 20 1 /Finance/Invoices",
         "map 21 1 /Finance/Orders").getBytes(StandardCharsets.UTF_8));
      // Set before ServiceHost.start, so the setting is in place when SmartTagger is created.
      System.setProperty("bi.resourcedir", directory.toString());

      // a document with text content, made as any client of the docbase would
      IDfSessionManager sessionManager = CiTestDocbase.sessionManager(USER);
      IDfSession session = sessionManager.getSession(DOCBASE);
      try
      {
         IDfSysObject doc = CiTestDocbase.newTextDocument(session, "Invoice 42", "Invoice 42 for the delivery of May.");
         // The two values are appended in this order, which the test expects back joined as "paid;
         // May".
         doc.appendString("keywords", "paid");
         doc.appendString("keywords", "May");
         doc.save();
         s_docId = doc.getObjectId().getId();
      }
      finally
      {
         // Released in finally so the session goes back even if creating the document fails.
         sessionManager.release(session);
      }

      s_service = ServiceHost.start("com.seldevia.cps.imp.SmartTagger");
   }

   @AfterAll
   static void stopService()
   {
      // s_service stays null when start threw, and then there is nothing to stop.
      if (s_service != null)
         ServiceHost.stop(s_service);
   }

   @Test
   void tagsADocumentThroughTheClientFacade() throws Exception
   {
      // Every argument after the docbase and document id is checked against the setup: the node
      // name and the credentials of the user who made the document.
      ISmartTaggingResults results = new SmartTagger("127.0.0.1").process(DOCBASE, s_docId, "finance-node", USER, PASSWORD);

      IDocumentProperties properties = results.properties();
      assertEquals(2, properties.count());
      IDocumentProperty title = properties.first();
      assertEquals("Title", title.propertyName());
      assertEquals("Invoice 42", title.stringValue());
      IDocumentProperty keywords = properties.next();
      assertEquals("Keywords", keywords.propertyName());
      assertEquals("paid; May", keywords.stringValue());

      IDocumentLinks links = results.links();
      assertEquals("/Finance/Invoices", links.first().folderName());
      // Only "invoice" matches the text, so the cursor has no second link.
      assertNull(links.next());
   }

   @Test
   void refusesAnUnknownNode()
   {
      CpsException e = assertThrows(CpsException.class,
         () -> new SmartTagger("127.0.0.1").process(DOCBASE, s_docId, "no-such-node", USER, PASSWORD));
      // The error code and the message both name the unknown node.
      assertEquals(CpsException.kiCouldnotFindResourceServerNode, e.errorCode());
      assertEquals("Could not find the resource server node no-such-node (SmartTagger)", e.getMessage());
   }
}
