package com.seldevia.cis.shared.config;

import com.seldevia.cis.shared.util.FileUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Properties;

/**
 * Internal class which holds the properties loaded from the CIS configuration file.
 * 
 * Property keys are prefixed by the namespace of the property they belong to.
 */
public class CISProperties
{
   /**
    * Loaded from the classpath by the no-argument constructor.
    */
   public static final String CIS_PROPERTIES_FILE = "cis.properties";
   /**
    * Keys carry their namespace as a prefix, so one instance holds the settings of every
    * namespace.
    */
   private final Properties m_properties;

   /***
    * Loads the default property file
    * 
    * @throws IOException
    */
   public CISProperties() throws IOException
   {
      this(CIS_PROPERTIES_FILE);
   }

   /**
    * Loads a property file from classpath.
    * 
    * @param propertyFileName name of the property file, in the classpath.
    * @throws IOException
    */
   public CISProperties(String propertyFileName) throws IOException
   {
      this(FileUtil.getStreamFromClasspath(propertyFileName));
   }

   /**
    * Loads properties from file.
    * 
    * @param propertyFile the property file
    * @throws IOException
    */
   public CISProperties(File propertyFile) throws IOException
   {
      // The stream opened here is closed by the InputStream constructor. A missing file surfaces
      // as FileNotFoundException, an IOException.
      this(new FileInputStream(propertyFile));
   }

   /**
    * Loads properties from an InputStream. The stream is closed afterwards.
    * 
    * @param propertyInputStream
    * @throws IOException
    */
   public CISProperties(InputStream propertyInputStream) throws IOException
   {
      InputStream is = propertyInputStream;
      try
      {
         m_properties = new Properties();
         m_properties.load(is);
      }
      finally
      {
         // Runs even when load fails, so the caller's stream is always closed and must not be
         // reused.
         is.close();
      }
   }

   /**
    * @param propertyName the property name
    * @return the value of the property, or null
    */
   String getProperty(String propertyName)
   {
      return m_properties.getProperty(propertyName);
   }

   /**
    * Removes a property. Internal use only - basically related to property validation.
    * 
    * @param propertyName the property name
    */
   void removeProperty(String propertyName)
   {
      m_properties.remove(propertyName);
   }

   /**
    * Returns the name of the properties defined for the given namespace.
    * 
    * @param nameSpace the namespace to search
    * @return the properties defined for the namespace
    */
   Iterable<String> getProperties(String nameSpace)
   {
      // Order follows the hash table, not the file. The list is empty when nothing matches.
      Collection<String> properties = new ArrayList<String>(20);
      for (Object propertyKey : m_properties.keySet())
      {
         // Keys added through load and setProperty are always Strings.
         String propertyName = (String) propertyKey;
         // Plain prefix match: "cis.log" also matches "cis.logger.x" unless the namespace ends
         // with a dot.
         if (propertyName.startsWith(nameSpace))
            properties.add(propertyName);
      }
      return properties;
   }

   /***
    * Sets a property. For testing only.
    * 
    * @param propertyName
    * @param propertyValue
    */
   public void setProperty_FOR_TESTS_ONLY(String propertyName, String propertyValue)
   {
      m_properties.setProperty(propertyName, propertyValue);
   }
}
