/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

import java.rmi.RemoteException;

/**
 * Maps a property (or tagging entry) of the resource directory to an external name, for a resource
 * server node.
 */
public interface IServerPropertyMap
{
   int getPropertyId();

   int getResourceServerNodeId();

   String getExternalPropertyName();

   /** Copies the other map into this one. */
   void assign(IServerPropertyMap map) throws RemoteException;
}
