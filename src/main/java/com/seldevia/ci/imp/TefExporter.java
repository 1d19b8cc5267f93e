/*
 * Declares the exporter that an export action uses: open is called before any exportClass or
 * exportCategory call and close after the last one, and either of them may fail with IOException
 * or SAXException.
 */
package com.seldevia.ci.imp;

import java.io.IOException;

import org.xml.sax.SAXException;

public interface TefExporter
{

  void open() throws IOException, SAXException;

  void close() throws IOException, SAXException;

  void exportClass(String strClassName);

  void exportTaxonomy(String strTaxonomyName, String strClassName, boolean fDetails, boolean fDefinitions,
          int iBranchLevels);

  void exportCategory(String strCategoryName, String strClassName, boolean fDetails, boolean fDefinitions,
          int iBranchLevels);

}
