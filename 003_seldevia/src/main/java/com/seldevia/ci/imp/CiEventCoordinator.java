/*
 * A process-wide coordinator that keeps a list of event listeners and delivers CI events to them.
 * access() creates the single instance on first use. CiConfig gets events from newEvent and passes
 * them to fireEvent, which forwards only dm_ci_config events, and only to listeners that report
 * ready and also implement ICiService.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.CiRes;
import com.seldevia.ci.ICiEvent;
import com.seldevia.ci.ICiEventListener;
import com.seldevia.ci.ICiService;

import java.util.Vector;

public class CiEventCoordinator
{
    private static CiEventCoordinator mSingleInstance = null;

    private Vector mListeners;

    private CiEventCoordinator()
    {
        // The constructor records itself as the single instance and throws if one already exists.
        // Under access() the field is still null here, so the check passes, and access() then
        // stores the same object again.
        if( mSingleInstance ==  null )
            mSingleInstance = this;
        else
            throw new RuntimeException(CiRes.getString("CI.Error.EventCoordinatorInstanceError"));

        mListeners = new Vector(10,10);
    }

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public synchronized static CiEventCoordinator access()
    {
        if( mSingleInstance == null )
            mSingleInstance = createInstance();

        return mSingleInstance ;
    }

    public ICiEvent newEvent(int iType, String strObjectType)
    {
        return new CiEvent(iType, strObjectType);
    }

    public void fireEvent(ICiEvent eventObject)
    {
        boolean bIsService = false;

        // only handle dm_ci_config events
        if ( ! eventObject.getObjectType().equals("dm_ci_config") )
            return;

        // pass the event to every ready listener that is a service
        Vector listeners = (Vector)mListeners.clone();
        // Loops over a copy taken by clone(), so listeners that are registered or removed during
        // delivery do not change this loop.
        int nListeners = listeners.size();

        for( int nIndex = 0; nIndex < nListeners; nIndex++ )
        {
            ICiEventListener listener = (ICiEventListener)listeners.elementAt(nIndex);

            if ( listener.isReadyToProcess() )
            {
                bIsService = false;
                try
                {
                    // The cast throws ClassCastException for a listener that is not an ICiService;
                    // the exception is caught and that listener is skipped.
                    ICiService s = (ICiService)listener;
                    bIsService = true;
                }
                catch(Throwable t)
                {
                    // Not a service, ignore
                }

                if ( bIsService )
                    listener.process(eventObject);
            }
        }
    }

    public void registerListener(ICiEventListener listener)
    {
        // Duplicates are allowed, and a listener added twice receives each event twice.
        mListeners.addElement(listener);
    }

    public void unRegisterListener(ICiEventListener listener)
    {
        synchronized( mListeners )
        {
            int nListeners = mListeners.size();

            for( int nIndex = 0; nIndex < nListeners; nIndex++ )
            {
                ICiEventListener tempListener = (ICiEventListener)mListeners.elementAt(nIndex);
                // Matches by identity, not equals, and removes only the first match, so a
                // duplicate registration needs one call per copy. The break also avoids reading
                // past the shrunken Vector.
                if ( tempListener == listener )
                {
                    mListeners.removeElementAt(nIndex);
                    break;
                }
            }
        }

    }

    private static CiEventCoordinator createInstance()
    {
        return new CiEventCoordinator();
    }
}
