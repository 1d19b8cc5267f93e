/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

/**
 * A document.
 */
public interface IDfDocument extends IDfSysObject
{
}
