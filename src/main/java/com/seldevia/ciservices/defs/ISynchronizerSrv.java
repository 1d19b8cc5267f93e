/*
 * Remote contract that starts processing of a taxonomy or a document set for a docbase, user and
 * ticket, and reports an int status by id.
 */
package com.seldevia.ciservices.defs;

import com.seldevia.bi.comp.core.IRemoteObject;

import java.rmi.RemoteException;

public interface ISynchronizerSrv extends IRemoteObject
{

	public int processTaxonomy(String strTaxonomyId, String strDocbase, String strUser, String strTicket)
		throws CiServicesException, RemoteException;

	public int processDocset(String strDocsetId, String strDocbase, String strUser, String strTicket)
		throws CiServicesException, RemoteException;

	public int getStatus(String strId) throws CiServicesException, RemoteException;
}
