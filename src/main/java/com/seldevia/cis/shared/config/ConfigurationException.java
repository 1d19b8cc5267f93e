package com.seldevia.cis.shared.config;

/**
 * This exception is thrown when a problem in the configuration is detected.
 * 
 */
@SuppressWarnings("serial")
public class ConfigurationException extends Exception
{
   public ConfigurationException(String message)
   {
      super(message);
   }

   public ConfigurationException(Throwable t)
   {
      // Reuses the cause's message, which may be null. t must not be null.
      this(t.getMessage(), t);
   }

   public ConfigurationException(String message, Throwable t)
   {
      super(message, t);
   }
}
