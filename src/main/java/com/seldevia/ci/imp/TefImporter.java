/*
 * Declares the importer that an add action drives: open must succeed before addClass, addTaxonomy
 * or addCategory is called for each entry, and close then ends the import; TefActionProcessor
 * ignores the int results.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;

import java.io.IOException;

import javax.xml.parsers.ParserConfigurationException;

import org.xml.sax.SAXException;

/**
 * This interface represents an importer.
 */
public interface TefImporter
{
  void open() throws IOException, ParserConfigurationException, SAXException, CiException;

  void close();

  int addClass(String strXPath);

  int addTaxonomy(String strXPath, boolean fBranch);

  int addCategory(String strXPath, String strParentName, String strParentClassName, boolean fBranch);
}
