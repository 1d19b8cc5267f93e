/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource directory, written from the project's callers.
 */
package com.seldevia.bi.services.resourcedir;

import com.seldevia.bi.bss.defs.IResourceServerNode;
import com.seldevia.bi.bss.defs.RdServiceException;

import java.rmi.RemoteException;

/**
 * Manager of the resource server nodes: first/next read them one after the other into the given
 * entity, flush ends the reading.
 */
public interface IResourceServerNodeMgr
{
   IResourceServerNode newEntity() throws RemoteException;

   boolean first(IResourceServerNode node) throws RdServiceException, RemoteException;

   boolean next(IResourceServerNode node) throws RdServiceException, RemoteException;

   boolean findById(IResourceServerNode node, int id) throws RdServiceException, RemoteException;

   void flush() throws RdServiceException, RemoteException;
}
