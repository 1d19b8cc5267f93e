/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

/**
 * Marker of a module that the client instantiates by name.
 */
public interface IDfModule
{
}
