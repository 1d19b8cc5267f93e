/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

/**
 * Attribute definition (client-side name of the same interface).
 */
public interface IDfAttr extends com.seldevia.fc.common.IDfAttr
{
}
