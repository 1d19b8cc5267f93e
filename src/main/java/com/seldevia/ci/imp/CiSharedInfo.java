package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiSharedInfo;
import com.seldevia.ci.IConfigurationMgr;
import com.seldevia.ci.IDocProcessor;
import com.seldevia.ci.ISynchronizer;
import com.seldevia.ci.ITaxonomyMgr;
import com.seldevia.ci.imp.communication.CISClientManager;
import com.seldevia.fc.client.IDfSessionManager;
import com.seldevia.fc.common.DfException;

import java.net.URISyntaxException;

/**
 * This is a shared utility container object.  It is used as a single gateway
 * to core utilities to the various objects involved during any given processing
 * run. All objects participating in a processing run should get the shared
 * objects from here instead of instantiating their own instances.
 */
public class CiSharedInfo
    implements ICiSharedInfo
{
    /**
     * The configuration manager is built first because the client managers read the server hosts
     * from it. The synchronizer, doc processor and taxonomy manager receive this object while it
     * is still being built, so they see null client managers until this constructor returns.
     */
    public
    CiSharedInfo(
        IDfSessionManager oSessionMgr,
        String            strDocbase
    ) throws CiException, DfException
    {
        try
		{
        	mstrDocbase = strDocbase;
            mConfigurationMgr = new ConfigurationMgr(oSessionMgr, mstrDocbase);
            mSynchronizer = new Synchronizer(this);
            mDocProcessor = new DocProcessor(this);
            mTaxonomyMgr = new TaxonomyMgr(this);
            try
            {
            	// ICiConfig.PORT_DEFAULT is passed as the fallback port. A URISyntaxException from
            	// parsing either host is wrapped below, so callers only ever see CiException.
            	HostPort devHostPort = HostPort.parseHostPort(mConfigurationMgr.getCiServerHostDev(), ICiConfig.PORT_DEFAULT);
        		HostPort prodHostPort = HostPort.parseHostPort(mConfigurationMgr.getCiServerHostProd(), ICiConfig.PORT_DEFAULT);
        		mCISClientMgrTest = new CISClientManager(devHostPort.getHost(), devHostPort.getPort());
        		mCISClientMgrProduction = new CISClientManager(prodHostPort.getHost(), prodHostPort.getPort());
            }
            catch(URISyntaxException x)
            {
            	throw new CiException(x);
            }
		}
		catch(CiException x)
		{
			// Only a CiException clears the fields before rethrowing. A DfException from the other
			// constructors passes through with the fields left as already set.
			mstrDocbase = null;
			mSynchronizer = null;
			mConfigurationMgr = null;
			mDocProcessor = null;
			mTaxonomyMgr = null;
			mCISClientMgrTest = null;
			mCISClientMgrProduction = null;
			throw x;
		}				
    }

    public
    CISClientManager
    getCISClientMgr(String serverType)
    {
    	// "test" and "development" select the client built from the development host. Any other
    	// value selects production. A null serverType throws NullPointerException.
    	if(serverType.equals("test") || serverType.equals("development")) return mCISClientMgrTest;
    	return mCISClientMgrProduction;
    }    

    /**
     * @return Returns the docProcessor.
     */
    public
    IDocProcessor
    getDocProcessor()
    {
        return this.mDocProcessor;
    }

    /**
     * @return Returns configuration manager.
     */
    public
    IConfigurationMgr
    getConfigurationMgr()
    {
        return this.mConfigurationMgr;
    }

    /**
     * @return Returns the taxonomyMgr.
     */
    public
    ITaxonomyMgr
    getTaxonomyMgr()
    {
        return this.mTaxonomyMgr;
    }
    
    /**
     * @return Returns the synchronizer.
     */
    public
    ISynchronizer
    getSynchronizer()
    {
        return this.mSynchronizer;
    }

    /**
     * @return Returns the active docbase name
     */
    public 
    String
    getDocbaseName()
    {
        return this.mstrDocbase;
    }

    /**
	 * Release any resources held by this object. After calling this method
	 * the caller should discard any references to the object
    */
    public 
    void 
    release()
    {
    	// Only the two client managers are released here. The configuration, synchronizer, doc
    	// processor and taxonomy managers are left as they are.
    	this.mCISClientMgrProduction.release();
    	this.mCISClientMgrTest.release();
    }

    /**
     * Points both clients at the same host and port. Each old client is released before it is
     * replaced.
     */
    void
    forceServerHost(
    		String host, int port
    )
    {
    	mCISClientMgrTest.release();
    	mCISClientMgrTest = new CISClientManager(host, port);
    	mCISClientMgrProduction.release();
    	mCISClientMgrProduction = new CISClientManager(host, port);
    }
    
    
	private String mstrDocbase = null;
        
    private ISynchronizer mSynchronizer = null;
    private IConfigurationMgr mConfigurationMgr = null;
    private ITaxonomyMgr mTaxonomyMgr = null;
    private IDocProcessor mDocProcessor = null;
    private CISClientManager mCISClientMgrTest = null;
    private CISClientManager mCISClientMgrProduction = null;
   
}
