/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

import java.rmi.RemoteException;

/**
 * A resource server node of the resource directory.
 */
public interface IResourceServerNode
{
   int getId();

   int getServerId();

   String getGuid();

   /** Copies the other node into this one. */
   void assign(IResourceServerNode node) throws RemoteException;
}
