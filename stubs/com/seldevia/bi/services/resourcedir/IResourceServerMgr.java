/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource directory, written from the project's callers.
 */
package com.seldevia.bi.services.resourcedir;

/**
 * Manager of the resource servers (the project holds one but calls none of its members).
 */
public interface IResourceServerMgr
{
}
