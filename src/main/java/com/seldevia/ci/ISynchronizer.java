package com.seldevia.ci;

import com.seldevia.fc.common.IDfId;

/**
 * Synchronizes taxonomies and document sets with a CI server.
 * The server type is "production", "development", "localhost" or a host name.
 * The status codes are 10 synchronized, 20 synchronized with issues,
 * 30 not synchronized, 40 locked by another process.
 */
public interface ISynchronizer
{
    /**
     * The taxonomy and docset calls take the same server type values as every other method here.
     */
    public int processTaxonomy( IDfId oTaxonomyId, String strServerType ) throws CiException;

    public int processDocset( IDfId oDocsetId, String strServerType ) throws CiException;

    /**
     * Returns one of the codes listed above: 10, 20, 30 or 40.
     */
    public int getStatus( IDfId oTaxonomyOrDocsetId, String strServerType ) throws CiException;

    public boolean deleteDocset( IDfId oDocsetId, String strServerType ) throws CiException;

    public boolean deleteTaxonomy( IDfId oTaxonomyId, String strServerType ) throws CiException;

    public boolean deleteAll( String strServerType ) throws CiException;

    public boolean cleanup( String strServerType ) throws CiException;

    public boolean killProcessing( IDfId oTaxonomyOrDocsetId, String strServerType ) throws CiException;

    public boolean killAllProcessing( String strServerType ) throws CiException;
}
