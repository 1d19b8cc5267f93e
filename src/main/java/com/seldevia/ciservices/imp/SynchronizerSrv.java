package com.seldevia.ciservices.imp;

import com.seldevia.bi.comp.core.MsgLog;
import com.seldevia.bi.comp.core.ObjectBroker;
import com.seldevia.bi.comp.core.ObjectBrokerException;
import com.seldevia.bi.comp.core.RemoteService;
import com.seldevia.ci.CiRes;
import com.seldevia.ciservices.defs.CiServicesException;
import com.seldevia.ciservices.defs.ISynchronizerSrv;
import com.seldevia.cis.service.command.CommandExecutionMode;
import com.seldevia.cis.service.internal.command.DocSetRunner;

import java.rmi.RemoteException;

/**
 * Remote (RMI) synchronization service of the CIS server: runs a document set or writes the snapshots of a
 * taxonomy for the repository side's Synchronizer, answering the status codes 10 (synchronized),
 * 20 (synchronized with issues), 30 (not synchronized) and 40 (locked by another process).
 * It registers under CI.Synchronizer.RmiName in the RMI registry of this machine and serves the CIS server
 * that runs in the same process.
 */
public class SynchronizerSrv extends RemoteService implements ISynchronizerSrv
{
	private static final String kstrComponentLabel = "SynchronizerSrv";
	private static final int kiComponentId = 110001;

	private final String mstrRmiName;
	private DocSetRunner mRunner;

	public SynchronizerSrv() throws ObjectBrokerException
	{
		super(kstrComponentLabel, kiComponentId);
		mstrRmiName = CiRes.getString("CI.Synchronizer.RmiName");
		// Registration happens in the constructor, so a broker failure aborts construction;
		// deinitialize removes the entry under the same name.
		ObjectBroker.access().register(mstrRmiName, this);
	}

	protected void syncInitialize()
	{
		// The service methods use mRunner without a null check, so a missing CIS server has to
		// fail initialization.
		mRunner = DocSetRunner.access();
		if (mRunner == null)
			throw new IllegalStateException("No CIS server runs in this process");
	}

	protected void deinitialize()
	{
		try
		{
			// An unregister failure is only logged, so deinitialization always completes.
			ObjectBroker.access().unRegister(mstrRmiName, this);
		}
		catch (ObjectBrokerException e)
		{
			MsgLog.access().errorMessage(kstrComponentLabel, "Cannot unregister " + mstrRmiName, e);
		}
	}

	/**
	 * Writes the snapshots of the taxonomy (production and test).
	 */
	public int processTaxonomy(String strTaxonomyId, String strDocbase, String strUser, String strTicket)
		throws CiServicesException, RemoteException
	{
		checkIsReady();
		checkDocbase(strDocbase);
		// Passes every execution mode, so both production and test snapshots are written in one
		// call.
		return mRunner.synchronizeTaxonomyNow(strTaxonomyId, CommandExecutionMode.values());
	}

	/**
	 * Runs the document set and waits for the end of the run.
	 */
	public int processDocset(String strDocsetId, String strDocbase, String strUser, String strTicket)
		throws CiServicesException, RemoteException
	{
		checkIsReady();
		checkDocbase(strDocbase);
		return mRunner.runNow(strDocsetId);
	}

	/**
	 * Answers the last status of the synchronization of a document set or taxonomy.
	 */
	public int getStatus(String strId) throws CiServicesException, RemoteException
	{
		checkIsReady();
		return mRunner.getStatus(strId);
	}

	private void checkDocbase(String strDocbase) throws CiServicesException
	{
		// Exact, case-sensitive match. A null strDocbase never matches and raises the exception.
		if (!mRunner.getRepository().equals(strDocbase))
			throw new CiServicesException("The CIS server serves the docbase " + mRunner.getRepository()
				+ ", not " + strDocbase);
	}
}
