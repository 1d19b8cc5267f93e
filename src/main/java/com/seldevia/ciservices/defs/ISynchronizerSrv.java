package com.seldevia.ciservices.defs;

import com.seldevia.bi.comp.core.IRemoteObject;

import java.rmi.RemoteException;

public interface ISynchronizerSrv extends IRemoteObject
{

	public int processTaxonomy(String sessionId, String l_repository, String conceptRepositoryName, String clearRepInfo)
		throws CiServicesException, RemoteException;

	public int processDocset(String sessionId, String repository, String conceptRepositoryName, String clearRepInfo)
		throws CiServicesException, RemoteException;

	public int getStatus(String id) throws CiServicesException, RemoteException;
}
