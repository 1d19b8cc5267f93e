package com.seldevia.ci.imp;

import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICiEvent;
import com.seldevia.ci.ICiEventListener;
import com.seldevia.ci.ICiService;

import java.util.Vector;

/**
 * Process-wide singleton that fans configuration events out to registered listeners.
 */
public class CiEventCoordinator
{
	private CiEventCoordinator()
	{
		// A second construction throws, so the only instance is the one built through access().
		if(mSingleInstance == null)
			mSingleInstance = this;
		else
			throw new RuntimeException( CiRes.getString("CI.Error.EventCoordinatorInstanceError"));

		// Starts with capacity 10 and grows by 10 at a time.
		mListeners = new Vector( 10, 10 );
	}


	public static synchronized CiEventCoordinator access()
	{
		if(mSingleInstance == null)
			mSingleInstance = createInstance();

		return mSingleInstance;
	}




	// Creates a new event, use fireEvent to send it
	public ICiEvent newEvent( int iType, String strObjectType )
	{ return new CiEvent( iType, strObjectType ); }


	// Sends a dm_ci_config event to every ready listener that is a CI service
	public void fireEvent( ICiEvent oEvent )
	{
		if(oEvent.getObjectType().equals("dm_ci_config"))
		{
			// Delivers to a snapshot array, so a listener may unregister during delivery without
			// disturbing this loop.
			Object[]	aListeners = mListeners.toArray();
			int		iCount = aListeners.length;
			for(int iIndex = 0; iIndex < iCount; iIndex++)
			{
				boolean fListenerIsCiService=false;				
				ICiEventListener oListener = (ICiEventListener)aListeners[ iIndex ];

				if(oListener.isReadyToProcess())
				{
					try
					{
					// A listener that is not an ICiService fails this cast and is skipped.
					ICiService oCiService = (ICiService)oListener;
					fListenerIsCiService=true;
					}
					catch(Throwable t)
					{
					// The listener is not a CI service, so it is skipped
					}
					if(fListenerIsCiService)
					oListener.process( oEvent );
				}
			}
		}
	}


	// Registers an event listener
	public void registerListener( ICiEventListener oListener )
	{ mListeners.addElement( oListener ); }


	// If needed, listeners can unregister themselves with this method
	public void unRegisterListener( ICiEventListener oListener )
	{
		synchronized( mListeners )
		{
			int		iCount = mListeners.size();
			for(int iIndex = 0; iIndex < iCount; iIndex++)
			{
				ICiEventListener oListenerFromList = (ICiEventListener)mListeners.elementAt( iIndex );
				// Matches by reference, not equals(). Only the first occurrence is removed, so a
				// listener registered twice stays registered once.
				if(oListenerFromList == oListener)
				{
					mListeners.removeElementAt( iIndex );
					break;
				}
			}
		}
	}



	static private CiEventCoordinator createInstance()
	{
		return new CiEventCoordinator();
	}



	static private CiEventCoordinator	mSingleInstance	= null;

	private Vector	mListeners;

}
