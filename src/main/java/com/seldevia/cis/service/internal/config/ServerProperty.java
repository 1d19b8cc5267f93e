/*
 * Declares the fixed set of server configuration entries, each a typed ServerProperty constant
 * with a short key, a required flag and, for most optional ones, a default given as a string. The
 * constants share the namespace "cis.server". getNameSpace supplies it to the inherited
 * CISProperty logic, and validate passes it to validateProperties, so callers check a loaded
 * CISProperties against this set by calling validate. Required entries such as port, repository
 * and the four storage directories carry no default, while external.repository is optional with no
 * default. The stop timeout default is the string "180", built as 3*60.
 */
package com.seldevia.cis.service.internal.config;

import com.seldevia.cis.shared.config.CISProperties;
import com.seldevia.cis.shared.config.CISProperty;
import com.seldevia.cis.shared.config.ConfigurationException;

/**
 * Private constructors make the public constants the only instances, so code can compare entries
 * by identity and no other key can be added from outside.
 */
public class ServerProperty extends CISProperty
{
   //***************************************************
   // Server properties
   //***************************************************

   /**
    * CIS server TCP port number
    */
   public static final ServerProperty SERVER_PORT =
      new ServerProperty("port", PropertyType.INTEGER, true);

   /**
    * Repository used by the CIS server
    */
   public static final ServerProperty DOCBASE =
      new ServerProperty("repository", PropertyType.STRING, true);

   /**
    * External repository
    */
   public static final ServerProperty EXTERNAL_DOCBASE =
   	new ServerProperty("external.repository", PropertyType.STRING, false);

   /**
    * Credentials storage directory
    */
   public static final ServerProperty CREDENTIALS_DIR =
      new ServerProperty("credentials.dir", PropertyType.DIRECTORY, true);

   /**
    * Data synchronization storage directory
    */
   public static final ServerProperty DATA_SYNCHRONIZATION_DIR =
      new ServerProperty("synchronization.dir", PropertyType.DIRECTORY, true);

   /**
    * DocumentExclusion storage directory
    */
   public static final ServerProperty DOCUMENT_EXCLUSION_DIR =
      new ServerProperty("docexclusion.dir", PropertyType.DIRECTORY, true);

   /**
    * File_docsets storage directory.
    */
   public static final ServerProperty FILE_DOCSET_DIR =
      new ServerProperty("file_docset.dir", PropertyType.DIRECTORY, true);

   /**
    * Number of execution threads
    */
   public static final ServerProperty EXECUTION_THREADS =
      new ServerProperty("execution.threads", PropertyType.INTEGER, false, "5");

   /**
    * Number of scheduling threads
    */
   public static final ServerProperty SCHEDULING_THREADS =
      new ServerProperty("scheduling.threads", PropertyType.INTEGER, false, "5");

   /**
    * Scheduling queue delay
    */
   public static final ServerProperty SCHEDULING_QUEUE_DELAY =
      new ServerProperty("scheduling.queue_delay", PropertyType.INTEGER, false, "60");

   /**
    * Scheduling queue interval
    */
   public static final ServerProperty SCHEDULING_QUEUE_INTERVAL =
      new ServerProperty("scheduling.queue_interval", PropertyType.INTEGER, false, "1800");

   /**
    * Default docset name
    */
   public static final ServerProperty DEFAULT_DOCSET_NAME =
      new ServerProperty("docset.default.name", PropertyType.STRING, false, "Default");

   /**
    * Maximum file size
    */
   public static final ServerProperty MAX_FILE_SIZE =
      new ServerProperty("limit.max_file_size", PropertyType.INTEGER, false, "10000000");

   /**
    * Timeout used after server has been requested to stop when waiting for any remaining
    * job to end.
    */
   public static final ServerProperty SERVER_STOP_TIMEOUT =
      new ServerProperty("limit.stop_timeout", PropertyType.INTEGER, false, Integer.toString(3*60));
   
   /**
    * Whether CenterStage is enabled.
    */
   public static final ServerProperty CENTERSTAGE_ENABLED =
   	new ServerProperty("centerstage.enabled", PropertyType.BOOLEAN, false, "true");
   
   /**
    * CenterStage interval value.
    */
   public static final ServerProperty CENTERSTAGE_INTERVAL =
   	new ServerProperty("centerstage.interval", PropertyType.INTEGER, false, "1800");
   
   /**
    * A compile-time constant, so its value is available even though it is declared after the
    * constants whose construction comes earlier in static initialization.
    */
   private static final String NAME_SPACE = "cis.server";

   /**
    * Used for entries without a default: all the required ones and the optional
    * external.repository.
    */
   private ServerProperty(String name, PropertyType type, boolean required)
   { super(name, type, required); }

   /**
    * Every entry built with this form is optional; the default is kept as a string whatever the
    * declared type, for example "true" for a BOOLEAN.
    */
   private ServerProperty(String name, PropertyType type, boolean required, String defaultValue)
   { super(name, type, required, defaultValue); }

   protected String getNameSpace()
   { return NAME_SPACE; }

   /**
    * Propagates the ConfigurationException raised by the inherited check of the given properties
    * against this namespace.
    */
   public static void validate(CISProperties properties) throws ConfigurationException
   { validateProperties(NAME_SPACE, properties); }
}
