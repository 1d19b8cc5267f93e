package com.seldevia.ci.imp;

import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICiConfig;
import com.seldevia.ci.ICiSharedInfo;
import com.seldevia.ci.ISynchronizer;
import com.seldevia.ci.util.DocbaseUtil;
import com.seldevia.ciservices.defs.CiServicesException;
import com.seldevia.ciservices.defs.ISynchronizerSrv;
import com.seldevia.fc.client.IDfSession;
import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

import java.net.URISyntaxException;
import java.rmi.ConnectException;
import java.rmi.NotBoundException;
import java.rmi.RemoteException;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;

/**
 * Implementation class for the documentum server side synchronization
 * object. It hands off control for synchronization to the
 * ISynchronizerSrv object looked up over RMI.
 */
public class Synchronizer implements ISynchronizer
{
	private ICiSharedInfo mCiSharedInfo = null;
	
	public Synchronizer (ICiSharedInfo ciSharedInfo)
	{
		mCiSharedInfo = ciSharedInfo;
	}
	
	/**
	 * Resolves serverType to an RMI stub. Null, empty or "localhost" uses the local registry.
	 * "production" or "development", in any case, reads the host from the docbase config through
	 * the session. Any other value is taken as the host name itself.
	 */
	private ISynchronizerSrv connectToSyncServer (IDfSession session, String serverType) throws CiException
	{
		String hostname = null;
		boolean bProduction = false;
		boolean bDevelopment = false;
		
	    // ConnectException is a subclass of RemoteException, so its catch must stay ahead of the
	    // RemoteException catch or the "no CIS" message is never produced.
	    try  
	    {
	    	//configure server info
	    	//note that if serverType is "production", bProduction is set to true
	    	//if serverType is "development", bDevelopment is set to true
			if (null == serverType || serverType.length() == 0 || serverType.equalsIgnoreCase("localhost"))
				hostname = "localhost";
			else if ( serverType.equalsIgnoreCase("production") )
				bProduction = true;
			else if (serverType.equalsIgnoreCase("development"))
				bDevelopment = true;
			else
				hostname = serverType;

	 		if (bProduction || bDevelopment)
			{
				//serverType is either "development" or "production"--use docbase config object to discover
				//the host where ci_servers is running
				ICiConfig sysObj = DocbaseUtil.findConfig(session);
				if (sysObj == null) throw new CiException (CiException.CI_E_CONFIG_LOAD,
											CiRes.getString("CI.Error.ConfigLoadError"));
				if (bProduction)
					hostname = sysObj.getCiServerHostProd();
				else
					hostname = sysObj.getCiServerHostDev();
				// The config value has the form host[:port], and only the host is kept. For
				// example, "cis01:9090" becomes "cis01". The registry below is always reached on
				// the default RMI registry port.
				hostname = HostPort.parseHostPort(hostname, ICiConfig.PORT_DEFAULT).getHost();  //the setting is host[:port] of the CIS
			}
			
			//now that we have the host and the docbase, create the sync object
			ISynchronizerSrv sync = null;
			if (hostname.equals("localhost"))
			{
				// The no-argument form reaches the registry on the local host.
				Registry registry = LocateRegistry.getRegistry();
				sync = (ISynchronizerSrv)registry.lookup( CiRes.getString("CI.Synchronizer.RmiName"));
			}
			else
			{
				Registry registry = LocateRegistry.getRegistry(hostname);
				sync = (ISynchronizerSrv)registry.lookup( CiRes.getString("CI.Synchronizer.RmiName"));
			}
			// A new stub is looked up on every call, and none is cached in this object.
			return sync;
			
	    }
		catch (CiException e)
		{
			// Rethrown as is, so the config-load error code is kept rather than rewrapped.
			throw e;  //rethrow exception without wrapping it
		}
	    catch (DfException e)
		{
			//for common errors such as not being able to find a docbaseconfig or error loading it
			throw new CiException(e, CiException.CI_E_DFC_ERROR);
		}
	    catch (URISyntaxException e)
		{
			throw new CiException(e);
		}
	    catch (ConnectException e)
		{
			//if server can't be contacted because app isn't deployed or ready
			throw new CiException(CiException.CIS_CONNECTION_ERROR,
								  CiRes.getString("CI.Error.NoCis", hostname));
		}
	    catch (NotBoundException e)
		{
			//if server can't be contacted because serverobject isn't registered
			throw new CiException(e, CiException.CIS_CONNECTION_ERROR);
		}
	    catch (RemoteException e)
		{
			//for common RMI exception such as host misspelled or other failure
			throw new CiException(e, CiException.CIS_CONNECTION_ERROR);
		}
		catch (RuntimeException e)
		{
			//unexpected runtime failures while resolving the host or registry
			throw new CiException(e, CiException.CI_E_GENERAL_ERROR);
		}
	}
	
	/**
	 * Opens a docbase session for the config lookup and for the credentials, connects, and
	 * delegates the call. The session is released in finally even when connecting fails.
	 */
	public int processTaxonomy(IDfId criTaxonomyId, String serverType) throws CiException
	{
		ISynchronizerSrv synchronizer = null;
		IDfSession session = null;
		
		try
		{
			// The session must exist before connecting, because a "production" or "development"
			// serverType reads the docbase config through it.
			session = mCiSharedInfo.getConfigurationMgr().getSessionMgr(true)
					.getSession(mCiSharedInfo.getDocbaseName());
			synchronizer = connectToSyncServer(session, serverType);
			
			//get credentials for connection to docbase
			String user = session.getLoginUserName();
			// The remote server receives the session's login ticket as the credential.
			String pass = session.getLoginTicket();
			
			//call the method
			return synchronizer.processTaxonomy(criTaxonomyId.getId(),
												mCiSharedInfo.getDocbaseName(),
												user,
												pass);
		}
		catch ( CiServicesException e )
		{
			// Failures reported by the remote service arrive as CiServicesException and are
			// wrapped here.
			throw new CiException ( e );
		}
		catch ( CiException e )
		{
			throw e;  //rethrow without wrapping it
		}
		catch ( DfException e )
		{
			//for common errors such as not being able to find a docbaseconfig or error loading it
			throw new CiException(e, CiException.CI_E_DFC_ERROR);
		}
		catch ( RemoteException re )
  	    {
			throw new CiException( re , CiException.CI_E_DFC_ERROR );
  	    }
		finally
		{
			if ( session != null )
			{
				// Released through getSessionMgr(true), the same call that supplied the session.
				mCiSharedInfo.getConfigurationMgr().getSessionMgr(true).release( session );
			}
		}
	}
	
	public int processDocset(IDfId criDocsetId, String serverType) throws CiException
	{
		ISynchronizerSrv synchronizer = null;
		IDfSession session = null;
		
		try
		{
			session = mCiSharedInfo.getConfigurationMgr().getSessionMgr(true)
					.getSession(mCiSharedInfo.getDocbaseName());
			synchronizer = connectToSyncServer(session, serverType);
			
			//get credentials for connection to docbase
			String user = session.getLoginUserName();
			String pass = session.getLoginTicket();
			
			//call the method
			return synchronizer.processDocset(criDocsetId.getId(),
											  mCiSharedInfo.getDocbaseName(),
											  user,
											  pass);
		}
		catch ( CiServicesException e )
		{
			throw new CiException ( e );
		}
		catch ( CiException e )
		{
			throw e;  //rethrow without wrapping it
		}
		catch ( DfException e )
		{
			//for common errors such as not being able to find a docbaseconfig or error loading it
			throw new CiException(e, CiException.CI_E_DFC_ERROR);
		}
		catch ( RemoteException re )
  	    {
			throw new CiException( re , CiException.CI_E_DFC_ERROR );
  	    }
		finally
		{
			if ( session != null )
			{
				mCiSharedInfo.getConfigurationMgr().getSessionMgr(true).release( session );
			}
		}
	}

	/**
	 * Unlike the process methods, this call sends only the object id, with no docbase name or
	 * credentials.
	 */
	public int getStatus(IDfId criTaxonomyOrDocsetId, String serverType) throws CiException
	{
		ISynchronizerSrv synchronizer = null;
		IDfSession session = null;
		
		try
		{
			session = mCiSharedInfo.getConfigurationMgr().getSessionMgr(true)
					.getSession(mCiSharedInfo.getDocbaseName());
			synchronizer = connectToSyncServer(session, serverType);
			
			return synchronizer.getStatus(criTaxonomyOrDocsetId.getId() );
		}
		catch ( CiServicesException e )
		{
			throw new CiException ( e );
		}
		catch ( CiException e )
		{
			throw e;  //rethrow without wrapping it
		}
		catch ( DfException e )
		{
			//for common errors such as not being able to find a docbaseconfig or error loading it
			throw new CiException(e, CiException.CI_E_DFC_ERROR);
		}
		catch ( RemoteException re )
  	    {
			throw new CiException( re , CiException.CI_E_DFC_ERROR );
  	    }
		finally
		{
			if ( session != null )
			{
				mCiSharedInfo.getConfigurationMgr().getSessionMgr(true).release( session );
			}
		}
	}
	
	public boolean deleteDocset(IDfId criDocsetId, String serverType) throws CiException
	{
		throw new CiException("deleteDocset() not implemented");
	}
	
	public boolean deleteTaxonomy(IDfId criTaxonomyId, String serverType) throws CiException
	{
		throw new CiException("deleteTaxonomy() not implemented");
	}

	public boolean deleteAll(String serverType) throws CiException
	{
		throw new CiException("deleteAll() not implemented");
	}

	public boolean cleanup(String serverType) throws CiException
	{
		throw new CiException("cleanup() not implemented");
	}

	public boolean killProcessing(IDfId criTaxonomyOrDocsetId, String serverType) throws CiException
	{
		throw new CiException ("killProcessing() not implemented");
	}

	public boolean killAllProcessing(String serverType) throws CiException
	{
		throw new CiException ("killAllProcessing() not implemented");
	}

}
