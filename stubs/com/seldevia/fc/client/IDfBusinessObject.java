/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

/**
 * Hooks of a class that the client instantiates for a repository type.
 */
public interface IDfBusinessObject
{
   String getVersion();

   String getVendorString();

   boolean isCompatible(String version);

   boolean supportsFeature(String feature);
}
