/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

/**
 * A service that the client instantiates by interface name.
 */
public interface IDfService
{
   String getVersion();

   String getVendorString();

   boolean isCompatible(String version);

   boolean supportsFeature(String feature);
}
