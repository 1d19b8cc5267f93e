/*
 * Persistent configuration object for the CI component: each setting is stored as a named
 * attribute through the inherited getBoolean, getString, setBoolean and setString calls. The admin
 * subfolder paths are not stored but rebuilt on each call from the stored root admin path. init
 * fills in defaults only when the object is new. save and destroy announce the change through the
 * CiEventCoordinator singleton, which hands it on to ready listeners that are CI services.
 * Host/port settings are checked with HostPort.parseHostPort before they are stored, and
 * getHostName and getPort parse a caller-given string the same way.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiEvent;
import com.seldevia.fc.client.DfSysObject;
import com.seldevia.fc.common.DfException;

import java.net.URISyntaxException;

public class CiConfig extends DfSysObject implements ICiConfig
{


	///////////////////////////////////////////////////////////////////////////
	// Constants and Data Members
	///////////////////////////////////////////////////////////////////////////
	public static final String VERSION = "1.0";
	public static final String COPYRIGHT = "Copyright (c) 1998-2009 Sample Vendor Inc. All Rights Reserved.";
	/**
	 * Comma-separated list read by supportsFeature, which does a substring search rather than
	 * splitting on commas, so a part of an entry such as "bulk" also matches.
	 */
	public static final String FEATURE_LIST = "bulk_load,subclassing";


	public CiConfig() throws DfException
	{
		super();
	}

	///////////////////////////////////////////////////////////////////////////
	// Public Methods -- Component Information
	///////////////////////////////////////////////////////////////////////////
	public String getVersion()
	{
		return VERSION;
	}

	public String getVendorString()
	{
		return COPYRIGHT;
	}

	public boolean isCompatible( String Version )
	{
		// Exact string equality with VERSION, so "1.0" is compatible but "1.0.0" or "1" is not; a
		// null argument throws NullPointerException.
		return Version.equals( VERSION );
	}

	public boolean supportsFeature( String Feature )
	{
		return FEATURE_LIST.indexOf(Feature) >= 0 ;
	}



	///////////////////////////////////////////////////////////////////////////
	// Public Methods -- IDfPersistentObject
	///////////////////////////////////////////////////////////////////////////
	public void save() throws DfException
	{
		// Read before super.save() so the event reflects whether the object existed before this
		// save; if super.save() throws, no event is sent.
		boolean fIsNew = isNew();
		super.save();
		// 1 = configuration created, 2 = configuration updated
		sendEvent( fIsNew ? 1 : 2 );
	}

	public void destroy() throws DfException
	{
		// 3 = configuration deleted
		sendEvent( 3 );
		// The event goes out before super.destroy() so sendEvent can still read the object id,
		// name and session; if sendEvent throws, the object is not destroyed.
		super.destroy();
	}



	///////////////////////////////////////////////////////////////////////////
	// Protected Methods -- DfPersistentObject
	///////////////////////////////////////////////////////////////////////////
	protected void init() throws DfException
	{
		super.init();
		// Objects loaded from the repository keep their stored values; defaults apply only on
		// creation.
		if(isNew() == false)
			return;

		setObjectName( "CI Configuration" );
		setManualUser( "cismanpr" );
		setAutoUser( "cisautpr" );
		setRootCategoryPath( "/Categories" );
		setRootAdminPath( "/System/Applications/CI" );
		setSyncMode( "auto" );
		setCategoryObjectType( "dm_category" );
		setTaxonomyObjectType( "dm_taxonomy" );
		// Both host setters validate their argument, so an unparseable default here would make
		// init throw IllegalArgumentException.
		setCiServerHostDev( "localhost" );
		setCiServerHostProd( "localhost" );
	}



	///////////////////////////////////////////////////////////////////////////
	// Public Methods -- ICiConfig Interface
	///////////////////////////////////////////////////////////////////////////
	public boolean getCiEnabled() throws DfException
	{
		// The attribute name is the storage key, so each getter and its setter must use the same
		// string.
		return getBoolean( "ci_enabled" );
	}

	public void setCiEnabled( boolean fEnable ) throws DfException
	{
		setBoolean( "ci_enabled", fEnable );
	}



	public boolean getCiClientEnabled() throws DfException
	{ return getBoolean( "ci_client_enabled" ); }

	public void setCiClientEnabled( boolean fEnable ) throws DfException
	{ setBoolean( "ci_client_enabled", fEnable ); }



	public boolean getAutoProcEnabled() throws DfException
	{ return getBoolean( "auto_proc_enabled" ); }

	public void setAutoProcEnabled( boolean fEnable ) throws DfException
	{ setBoolean( "auto_proc_enabled", fEnable ); }



	public boolean getManualProcEnabled() throws DfException
	{ return getBoolean( "manual_proc_enabled" ); }

	public void setManualProcEnabled( boolean fEnable ) throws DfException
	{ setBoolean( "manual_proc_enabled", fEnable ); }


	public boolean getAssignAsLink() throws DfException
	{ return getBoolean( "assign_as_link" ); }

	public void setAssignAsLink( boolean fEnable ) throws DfException
	{ setBoolean( "assign_as_link", fEnable ); }


	public boolean getAssignAsAttribute() throws DfException
	{ return getBoolean( "assign_as_attribute" ); }

	public void setAssignAsAttribute( boolean fEnable ) throws DfException
	{ setBoolean( "assign_as_attribute", fEnable ); }

	public boolean getManualWorkflow() throws DfException
	{ return getBoolean( "manual_workflow" ); }

	public void setManualWorkflow( boolean fEnable ) throws DfException
	{ setBoolean( "manual_workflow", fEnable ); }


	public boolean getAutoWorkflow() throws DfException
	{ return getBoolean( "auto_workflow" ); }

	public void setAutoWorkflow( boolean fEnable ) throws DfException
	{ setBoolean( "auto_workflow", fEnable ); }



	public boolean getCategoryOwnerSuggest() throws DfException
	{ return getBoolean( "cat_owner_suggest" ); }

	public void setCategoryOwnerSuggest( boolean fEnable ) throws DfException
	{ setBoolean( "cat_owner_suggest", fEnable ); }





	public String getRootCategoryPath() throws DfException
	{ return getString( "root_category_path" ); }

	public void setRootCategoryPath( String strPath ) throws DfException
	{ setString( "root_category_path", strPath ); }


	public String getRootAdminPath() throws DfException
	{ return getString( "root_admin_path" ); }

	/**
	 * Built from the current root on every call, e.g. root "/System/Applications/CI" gives
	 * "/System/Applications/CI/Classes"; the other four admin paths follow the same pattern, so
	 * changing the root moves all of them.
	 */
	public String getClassesAdminPath() throws DfException
	{
		StringBuilder oStr = new StringBuilder( 512 );

		oStr.append( getRootAdminPath() );
		oStr.append( '/' );
		oStr.append("Classes");
	
		return oStr.toString();
	}

	public String getDocsetsAdminPath() throws DfException
	{
		StringBuilder oStr = new StringBuilder( 512 );

		oStr.append( getRootAdminPath() );
		oStr.append( '/' );
		oStr.append("DocumentSets");
	
		return oStr.toString();
	}
	
	public String getRunsAdminPath() throws DfException
	{
		StringBuilder oStr = new StringBuilder( 512 );

		oStr.append( getRootAdminPath() );
		oStr.append( '/' );
		oStr.append("Runs");
	
		return oStr.toString();
	}
		
	public String getConfigurationAdminPath() throws DfException
	{
		StringBuilder oStr = new StringBuilder( 512 );

		oStr.append( getRootAdminPath() );
		oStr.append( '/' );
		oStr.append("Configuration");
	
		return oStr.toString();
	}
	
	public String getXMLTaxonomiesAdminPath() throws DfException
	{
		StringBuilder oStr = new StringBuilder( 512 );

		oStr.append( getRootAdminPath() );
		oStr.append( '/' );
		oStr.append("XMLTaxonomies");
	
		return oStr.toString();
	}
	
		
	public void setRootAdminPath( String strPath ) throws DfException
	{ setString( "root_admin_path", strPath ); }


	public String getAutoUser() throws DfException
	{ return getString( "auto_user" ); }

	public void setAutoUser( String strUser ) throws DfException
	{ setString( "auto_user", strUser ); }


	public String getManualUser() throws DfException
	{ return getString( "manual_user" ); }

	public void setManualUser( String strUser ) throws DfException
	{ setString( "manual_user", strUser ); }



	public boolean getImpersonateOnAssignment() throws DfException
	{ return getBoolean( "impersonate_assign" ); }

	public void setImpersonateOnAssignment( boolean fEnable ) throws DfException
	{ setBoolean( "impersonate_assign", fEnable); }


	public String getSyncMode() throws DfException
	{ return getString( "sync_mode" ); }

	public void setSyncMode( String strMode ) throws DfException
	{ setString( "sync_mode", strMode ); }



	public String getCiServerHostDev() throws DfException
	{ return getString( "ci_server_host_dev" ); }

	public void setCiServerHostDev( String strHostPort ) throws DfException
	{
		// A null or empty value falls back to the stored production host at call time, e.g. ""
		// with production "localhost" stores "localhost"; the fallback is then validated like any
		// other value.
		if ( (strHostPort == null) || (strHostPort.length() == 0))
			strHostPort = getCiServerHostProd();

		// Parsed only to validate the value
		try
		{ HostPort.parseHostPort(strHostPort, ICiConfig.PORT_DEFAULT); }
		catch(URISyntaxException e) {
			// The checked URISyntaxException becomes an unchecked IllegalArgumentException, and
			// nothing is stored.
			throw new IllegalArgumentException("Invalid test host/port " + strHostPort);
		}
		
		setString( "ci_server_host_dev", strHostPort );
	}


	public String getCiServerHostProd() throws DfException
	{ return getString( "ci_server_host_prod" ); }

	/**
	 * Unlike the development setter, there is no fallback here: null or empty input goes straight
	 * to the parser.
	 */
	public void setCiServerHostProd( String strHostPort ) throws DfException
	{

		// Parsed only to validate the value
		try
		{ HostPort.parseHostPort(strHostPort, ICiConfig.PORT_DEFAULT); }
		catch(URISyntaxException e) {
			throw new IllegalArgumentException("Invalid production host/port " + strHostPort);
		}


		setString( "ci_server_host_prod", strHostPort );
	}




	public String getCategoryObjectType() throws DfException
	{ return getString( "category_object_type" ); }

	public void setCategoryObjectType( String strObjectType ) throws DfException
	{ setString( "category_object_type", strObjectType ); }


	public String getTaxonomyObjectType() throws DfException
	{ return getString( "taxonomy_object_type" ); }

	public void setTaxonomyObjectType( String strObjectType ) throws DfException
	{ setString( "taxonomy_object_type", strObjectType ); }

	/**
	 * Parses the given string instead of a stored attribute, so callers pass in a value such as
	 * getCiServerHostProd(); an unparseable value throws RuntimeException.
	 */
	public String getHostName(String strHostPort)
	{
		String strHost = null;
		HostPort oHostPort;
		
		try
		{ oHostPort = HostPort.parseHostPort(strHostPort, ICiConfig.PORT_DEFAULT); }
		catch(URISyntaxException e) {
			throw new RuntimeException("Invalid host/port " + strHostPort);
		}
		
		
		strHost = oHostPort.getHost();

		return strHost;
	}
	/**
	 * Takes the port from the same parse as getHostName, with ICiConfig.PORT_DEFAULT passed to the
	 * parser; an unparseable value throws RuntimeException.
	 */
	public int getPort(String strHostPort)
	{
		int iPort = 0;
		HostPort oHostPort;
		
		try
		{ oHostPort = HostPort.parseHostPort(strHostPort, ICiConfig.PORT_DEFAULT); }
		catch(URISyntaxException e) {
			throw new RuntimeException("Invalid host/port " + strHostPort);
		}
	
		iPort = oHostPort.getPort();
		
		return iPort;
	}

	/**
	 * Package-private and synchronous: listeners run inside save or destroy before those methods
	 * return. The object type must stay "dm_ci_config", because CiEventCoordinator.fireEvent drops
	 * events of any other type.
	 */
	void sendEvent( int iEventType ) throws DfException
	{
		CiEventCoordinator oEventCoord = CiEventCoordinator.access();
		ICiEvent oEvent = oEventCoord.newEvent( iEventType, "dm_ci_config" );

		// Each key gets a single value here; on a new object this runs only after super.save(), so
		// an object id exists.
		oEvent.addParameter( "r_object_id", getObjectId().toString() );
		oEvent.addParameter( "object_name", getObjectName() );
		oEvent.addParameter( "docbase_name", getSession().getDocbaseName() );

		oEventCoord.fireEvent( oEvent );
	}


}
