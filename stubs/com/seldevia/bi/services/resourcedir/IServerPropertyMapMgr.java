/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its resource directory, written from the project's callers.
 */
package com.seldevia.bi.services.resourcedir;

import com.seldevia.bi.bss.defs.IServerPropertyMap;
import com.seldevia.bi.bss.defs.RdServiceException;

import java.rmi.RemoteException;

/**
 * Manager of the server property maps: first/next read the maps that pass the filters one after the
 * other into the given entity, flush ends the reading.
 */
public interface IServerPropertyMapMgr
{
   IServerPropertyMap newEntity() throws RemoteException;

   boolean first(IServerPropertyMap map) throws RdServiceException, RemoteException;

   boolean next(IServerPropertyMap map) throws RdServiceException, RemoteException;

   void flush() throws RdServiceException, RemoteException;

   void resetFilters() throws RemoteException;

   void filterByPropertyId(int propertyId) throws RemoteException;

   void filterByResourceServerNodeId(int nodeId) throws RemoteException;
}
