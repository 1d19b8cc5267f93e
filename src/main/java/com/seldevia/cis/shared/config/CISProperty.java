package com.seldevia.cis.shared.config;

import com.seldevia.cis.shared.log.Logger;
import com.seldevia.cis.shared.util.FileUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Base class for the CIS configuration properties. This class offers methods to:
 * <ul>
 * <li>get the value of the property,</li>
 * <li>check that the property definition and usage is correct,</li>
 * <li>register the property in the global registry</li>
 * </ul>
 * 
 * Registering the properties:
 * <ul>
 * <li>the properties are built by a call to their constructor; once built, a property automatically registers itself
 * against a global repository, grouped by namespace</li>
 * <li>{@link #validateProperties(String, CISProperties)} then checks the values of the registered properties of a
 * namespace; the properties cannot be accessed before</li>
 * </ul>
 */
public abstract class CISProperty
{
   /**
    * Defines how the property value is consumed in the program. The property validation checks that the value
    * matches this type.
    */
   protected enum PropertyType
   {
      STRING, INTEGER, BOOLEAN, DIRECTORY, CLASSPATH_FILE
   }

   /**
    * Repository of all the properties, grouped by namespace. Static (per JVM) field filled at property construction
    * time.
    */
   private static final Map<String, CISPropertyGroup> s_properties = new HashMap<String, CISProperty.CISPropertyGroup>(
         20);

   private static class CISPropertyGroup
   {
      private final Set<CISProperty> m_properties = new HashSet<CISProperty>(20);
      private volatile boolean m_validated = false;
   }

   private final String m_name;
   private final PropertyType m_type;
   private final boolean m_required;
   private final String m_defaultValue;
   private final boolean m_encrypted;
   private volatile boolean m_validated;
   private static final String ENCRYPTER_CLASS_NAME = "com.seldevia.cis.service.internal.adapter.dfc.DfcEncrypter";
   private Encrypter m_encrypter;

   /**
    * Constructor for properties without default value.
    * 
    * @param name the property name
    * @param type the property value type
    * @param required flag indicating if the property is required
    */
   protected CISProperty(String name, PropertyType type, boolean required)
   {
      this(name, type, required, null);
   }

   /**
    * Constructor for properties which are not encrypted.
    * 
    * @param name the property name
    * @param type the property value type
    * @param required flag indicating if the property is required
    * @param defaultValue for StringProperty this should be of STRING type etc...
    */
   protected CISProperty(String name, PropertyType type, boolean required, String defaultValue)
   {
      this(name, type, required, defaultValue, false);
   }

   /**
    * Constructor. After this constructor is executed, all the property fields are defined and the property is
    * registered.
    * 
    * @param name the property name
    * @param type the property value type
    * @param required flag indicating if the property is required
    * @param defaultValue for StringProperty this should be of STRING type etc...
    * @param encrypted true if the property value is stored in the property file as encrypted
    */
   protected CISProperty(String name, PropertyType type, boolean required, String defaultValue, boolean encrypted)
   {
      m_name = name;
      m_type = type;
      m_required = required;
      m_defaultValue = defaultValue;
      m_encrypted = encrypted;
      m_validated = false;
      m_encrypter = null;

      // registers the property itself
      synchronized (s_properties)
      {
         // getNameSpace is abstract and is called here, before subclass constructors run, so its
         // result must not depend on subclass instance fields.
         CISPropertyGroup propertyGroup = s_properties.get(getNameSpace());
         if (propertyGroup == null)
         {
            propertyGroup = new CISPropertyGroup();
            s_properties.put(getNameSpace(), propertyGroup);
         }
         boolean added = propertyGroup.m_properties.add(this);
         // Duplicates are matched by namespace and short name. A second one is reported only with
         // assertions enabled; otherwise it stays unregistered and the first instance keeps the
         // slot.
         assert added : "Property [" + getName() + "] cannot be created twice";
      }
   }

   /**
    * @return the full name of the property, prefixed by its namespace
    */
   public String getName()
   {
      // For namespace "a" and name "port" this gives "a.port", the key looked up in the property
      // file.
      return getNameSpace() + '.' + m_name;
   }

   /**
    * @return the name space of the property
    */
   protected abstract String getNameSpace();

   /**
    * @param properties the CISProperties loaded from the property file
    * @return the value of the property
    */
   public String getValue(CISProperties properties)
   {
      assert m_validated : "The property [" + getName() + "] has not been validated before it is accessed";
      String value = properties.getProperty(getName());
      assert !m_required || (value != null && value.trim().length() != 0) : "Missing required property [" + getName()
            + "]; it should have been checked.";
      // Only an absent key falls back to the default. Blank values were removed from properties
      // during validation, so they fall back too.
      if (value == null)
         value = m_defaultValue;
      // Default values of encrypted properties are decrypted as well.
      if (value != null && m_encrypted)
      {
         // If the encrypter cannot be loaded or the value cannot be decrypted, the error is logged
         // and the stored, still encrypted value is returned.
         try
         {
            value = getEncrypter().decrypt(value);
         }
         catch (IllegalStateException isEx)
         {
            Logger.logError(this, "Cannot load Encrypter", isEx);
         }
         catch (IllegalArgumentException iaEx)
         {
            Logger.logError(this, "Cannot decrypt encrypted property [" + getName() + "]", iaEx);
         }
      }
      return value;
   }

   /**
    * @param properties the CISProperties loaded from the property file
    * @return the property value, converted in the proper type
    * @see #getValue(CISProperties)
    */
   public int getIntValue(CISProperties properties)
   {
      String value = getValue(properties);
      // An absent value with no default gives 0. For INTEGER properties, validation has already
      // checked that the trimmed value from the file parses.
      return (value == null) ? 0 : Integer.parseInt(value.trim());
   }

   /**
    * @param properties the CISProperties loaded from the property file
    * @return the property value, converted in the proper type
    * @see #getValue(CISProperties)
    */
   public boolean getBooleanValue(CISProperties properties)
   {
      String value = getValue(properties);
      // Any text other than true, in any case, yields false. Validation of BOOLEAN properties
      // accepts only true or false.
      return (value != null) && Boolean.parseBoolean(value.trim());
   }

   /**
    * @param properties the CISProperties loaded from the property file
    * @return the property value, converted in the proper type
    * @see #getValue(CISProperties)
    */
   public File getFileValue(CISProperties properties)
   {
      String value = getValue(properties);
      return (value == null) ? null : new File(value);
   }

   /**
    * Equality uses namespace and short name only, matching the duplicate check in the registry;
    * type, default and flags are ignored.
    */
   public boolean equals(Object o)
   {
      if (!(o instanceof CISProperty))
         return false;
      CISProperty property = (CISProperty) o;
      return getNameSpace().equals(property.getNameSpace()) && m_name.equals(property.m_name);
   }

   public int hashCode()
   {
      return getNameSpace().hashCode() * 31 + m_name.hashCode();
   }

   /**
    * Performs per-namespace checks on the properties.
    * 
    * @param nameSpace the namespace which to consider.
    * @param properties the CISProperties loaded from the property file
    * @throws ConfigurationException if one of the property is not correct
    */
   protected static void validateProperties(String nameSpace, CISProperties properties) throws ConfigurationException
   {
      // Precondition: at least one property of nameSpace must have been constructed, otherwise the
      // group lookup returns null.
      synchronized (s_properties)
      {
         CISPropertyGroup propertyGroup = s_properties.get(nameSpace);
         // Once a namespace has passed, later calls return here without looking at the given
         // properties at all.
         if (propertyGroup.m_validated)
            return; // this namespace has already been validated
         // checks that all registered property are set as expected
         for (CISProperty createdProperty : propertyGroup.m_properties)
         {
            // Normalizing also removes blank entries from properties, so getValue later treats
            // them as absent.
            String value;
            // gets the trimmed value; blank values are removed
            value = getNormalizedPropertyValue(createdProperty, properties);
            // checks that the value of the property is correct
            validatePropertyValue(createdProperty, value);
         }
         // checks that the properties being set in the cis property file are correct (ie spelled correctly) and are
         // registered
         for (String propertyName : properties.getProperties(nameSpace))
         {
            // Every key of this namespace present in the file must match a registered property, so
            // a misspelled key fails validation.
            boolean hasPropertyBeenCreated = false;
            for (CISProperty createdProperty : propertyGroup.m_properties)
            {
               if (createdProperty.getName().equals(propertyName))
               {
                  hasPropertyBeenCreated = true;
                  break;
               }
            }
            if (!hasPropertyBeenCreated)
               throw new ConfigurationException("The property [" + propertyName
                     + "] is defined in the configuration file but it is not used");
         }
         // all the properties have been validated
         for (CISProperty createdProperty : propertyGroup.m_properties)
            createdProperty.m_validated = true;
         // The flags are set only after every check has passed. After a ConfigurationException the
         // namespace stays unvalidated, and a later call checks it again.
         propertyGroup.m_validated = true;
      }
   }

   /**
    * @param property the potential property to get
    * @param properties the CISProperties loaded from the property file
    * @return the trimmed property value, or null if it is not set or blank
    */
   private static String getNormalizedPropertyValue(CISProperty property, CISProperties properties)
   {
      String value = properties.getProperty(property.getName());
      if (value != null)
      {
         value = value.trim();
         if (value.length() == 0)
         {
            value = null;
            properties.removeProperty(property.getName());
         }
      }
      return value;
   }

   /**
    * STRING values need no check beyond the required test.
    */
   private static void validatePropertyValue(CISProperty property, String value) throws ConfigurationException
   {
      // optional property which is non-set? Nothing to check
      if (value == null)
      {
         // required property which is not-set? An error
         if (property.m_required)
            throw new ConfigurationException("Missing required property [" + property.getName() + "]");
      }
      else
         switch (property.m_type)
         {
         case INTEGER:
            try
            {
               Integer.parseInt(value);
            }
            catch (NumberFormatException ne)
            {
               throw new ConfigurationException("Invalid integer value for property [" + property.getName()
                     + "] (value=" + value + ")", ne);
            }
            break;
         case BOOLEAN:
            // Only true or false, in any case, are accepted; values such as yes or 1 are rejected.
            if (!(value.equalsIgnoreCase(Boolean.TRUE.toString()) || value.equalsIgnoreCase(Boolean.FALSE.toString())))
               throw new ConfigurationException("Invalid boolean value for property [" + property.getName() + "] (value="
                     + value + ")");
            break;
         case DIRECTORY:
            // A relative path is resolved against the working directory.
            if (!new File(value).isDirectory())
               throw new ConfigurationException("Directory not found for property [" + property.getName() + "] (value="
                     + value + ", looked for at " + new File(value).getAbsolutePath() + ")");
            break;
         case CLASSPATH_FILE:
            try
            {
               // Same lookup as FileUtil.getStreamFromClasspath: an existing absolute path first,
               // then the classpath. The stream is opened only to prove the file is there.
               InputStream is = FileUtil.getStreamFromClasspath(value);
               is.close();
            }
            catch (FileNotFoundException fe)
            {
               throw new ConfigurationException("File not found in classpath for property [" + property.getName()
                     + "] (value=" + value + ")");
            }
            catch (IOException ioe)
            {
               throw new ConfigurationException("IO error when checking classpath file for property ["
                     + property.getName() + "] (value=" + value + ")", ioe);
            }
            break;
         }
   }

   /**
    * Loaded lazily by reflection, so the encrypter class is needed only once an encrypted property
    * is read. Each property holds its own instance; after a failure m_encrypter stays null and the
    * next call tries again.
    */
   private synchronized Encrypter getEncrypter() throws IllegalStateException
   {
      if (m_encrypter == null)
      {
         try
         {
            // Every reflection failure is turned into IllegalStateException, which getValue
            // catches and logs.
            m_encrypter = (Encrypter) Class.forName(ENCRYPTER_CLASS_NAME).newInstance();
         }
         catch (ClassNotFoundException cnfEx)
         {
            throw new IllegalStateException(cnfEx);
         }
         catch (InstantiationException iEx)
         {
            throw new IllegalStateException(iEx);
         }
         catch (IllegalAccessException iaEx)
         {
            throw new IllegalStateException(iaEx);
         }
         catch (ClassCastException ccEx)
         {
            throw new IllegalStateException(ccEx);
         }
      }
      return m_encrypter;
   }
}
