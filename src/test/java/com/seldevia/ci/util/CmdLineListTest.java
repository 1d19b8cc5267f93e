/*
 * Captures what CmdLineList.main prints by pointing System.out at an in-memory buffer, then checks
 * the text. The test expects option names upper-cased and printed as "NAME=value", and a later
 * option differing only in case to leave the first value ("repo1" kept, "repo2" absent). It also
 * expects a bare flag such as -All to print as true.
 */
package com.seldevia.ci.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/**
 * CmdLineList's main prints the parsed arguments.
 */
class CmdLineListTest
{
   @Test
   void mainPrintsTheParsedArguments()
   {
      PrintStream oOut = System.out;
      ByteArrayOutputStream oBuffer = new ByteArrayOutputStream();
      System.setOut(new PrintStream(oBuffer, true));
      try
      {
         CmdLineList.main(new String[] { "-Docbase:repo1", "-TefFile:c:/tef/a.xml", "-All", "-docbase:repo2" });
      }
      finally
      {
         // Restoring in finally keeps System.out intact for later tests even when main throws.
         System.setOut(oOut);
      }
      String strPrinted = oBuffer.toString();

      assertTrue(strPrinted.contains("-DOCBASE=repo1"), strPrinted);
      assertFalse(strPrinted.contains("repo2"), strPrinted);
      assertTrue(strPrinted.contains("-TEFFILE=c:/tef/a.xml"), strPrinted);
      assertTrue(strPrinted.contains("-ALL=true"), strPrinted);
   }
}
