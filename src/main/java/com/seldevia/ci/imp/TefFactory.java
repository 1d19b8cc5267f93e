/*
 * Hides the concrete importer and exporter classes behind their interfaces, so TefActionProcessor
 * builds one per add or export action from the target file, the schema flag or XSD file name, and
 * the two managers.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.ITaxonomyMgr;

import java.io.File;

/**
 * A factory class to create instances of TEF importer and exporter.
 */
public class TefFactory
{

  /**
   * Private so that no instance can be created; only the static methods are used.
   */
  private TefFactory()
  {
  }

  public static TefExporter createExporter(File tefXml, String xsdFileName,
          IConfigurationMgr configMgr, ITaxonomyMgr taxMgr)
  {
    return new TefExporterImpl(tefXml, xsdFileName, configMgr, taxMgr);
  }

  public static TefImporter createImporter(File tefXml, boolean useSchemaInXml,
          IConfigurationMgr configMgr, ITaxonomyMgr taxMgr)
  {
    return new TefImporterImpl(tefXml, useSchemaInXml, configMgr, taxMgr);
  }
}
