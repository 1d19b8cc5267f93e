package com.seldevia.ci;

import com.seldevia.ci.imp.communication.CISClientManager;

/**
 * This is a "shared" information class that is shared among the various CI framework classes.
 */
public interface ICiSharedInfo
{

    /**
     * @param strHost target hostname:port
     * @return CIS client for target hostname:port
     */
    public CISClientManager getCISClientMgr(String strHost);

    /**
     * Obtain and use these before release(), which shuts down the CI engine for this docbase
     * connection.
     */
    public IDocProcessor getDocProcessor();

    public IConfigurationMgr getConfigurationMgr();

    public ITaxonomyMgr getTaxonomyMgr();

    public ISynchronizer getSynchronizer();
    
    /**
     * Get the docbase name
     *
     * @return the docbase name.
     */
    public String getDocbaseName();

    /**
     * Shuts down the CI engine for this docbase connection.
     */
    public void release();

}
