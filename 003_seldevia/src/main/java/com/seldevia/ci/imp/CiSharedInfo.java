package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.ICiSharedInfo;
import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.ISynchronizer;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.fc.client.IDfSessionManager;

/**************************************************************************************************
 * Implements ICiSharedInfo
 **************************************************************************************************/
public class CiSharedInfo implements ICiSharedInfo {

	/** Name of the associated docbase */
	private String mstrDocbase = null;

	/** The docbase external synchronizer */
	private ISynchronizer mSynchronizer = null;

	/** The docbase configuration object */
	private IConfigurationMgr mConfigurationMgr = null;

	/** The docbase taxonomy manager */
	private ITaxonomyMgr mTaxonomyMgr = null;

	/** The docbase document processor */
	private IDocProcessor mDocProcessor = null;

	/** Constructs shared objects */
	public CiSharedInfo(IDfSessionManager sessionMgr, String strDocbase) throws CiException {
		try {
			mstrDocbase = strDocbase;
			// The configuration manager is built first. The other three receive this partly built
			// object and see only the fields assigned before them.
			mConfigurationMgr = new ConfigurationMgr(sessionMgr, mstrDocbase);
			mSynchronizer = new Synchronizer(this);
			mDocProcessor = new DocProcessor(this);
			mTaxonomyMgr = new TaxonomyMgr(this);
		} catch (CiException ciEx) {
			// Only a CiException clears the fields before rethrowing. Other exceptions propagate
			// without the reset.
			mstrDocbase = null;
			mConfigurationMgr = null;
			mSynchronizer = null;
			mDocProcessor = null;
			mTaxonomyMgr = null;
			throw ciEx;
		}
	}

	/** Returns the docbase document processor interface */
	public IDocProcessor getDocProcessor() {
		return mDocProcessor;
	}

	/** Returns the configuration manager interface */
	public IConfigurationMgr getConfigurationMgr() {
		return mConfigurationMgr;
	}

	/** Returns the taxonomy manager interface */
	public ITaxonomyMgr getTaxonomyMgr() {
		return mTaxonomyMgr;
	}

	/** Returns the external server synchronizer interface */
	public ISynchronizer getSynchronizer() {
		return mSynchronizer;
	}

	/** Returns the name of the docbase */
	public String getDocbaseName() {
		return mstrDocbase;
	}

}
