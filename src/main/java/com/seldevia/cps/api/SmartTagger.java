/*
 * Client-side wrapper that finds a remote tagging object by name in an RMI registry and forwards
 * one process call to it. The registry name is read from the CPS resource bundle when the class
 * loads. Each call to process first runs a fresh lookup through connectToService, which stores the
 * stub in mImp, and then invokes the remote method on that stub. Every failure reaches the caller
 * as a CpsException. Lookup failures carry kiCouldnotConnectToCps, and failures of the remote call
 * itself carry the generic code.
 */
package com.seldevia.cps.api;

public final class SmartTagger {

    /* ************************************************
     * static attributes
     * ************************************************/

    private static final String kRemObjectName = com.seldevia.cps.defs.CpsRes.getString(com.seldevia.cps.defs.CpsRes.kstrSmartTaggerRmiName);

    private static final String kstrDefaultLocalHost = new String("localhost");


    /* ************************************************
     * member attributes
     * ************************************************/

    private String mstrHost;

    /**
     * Replaced on every call to process, so it holds the stub from the latest lookup; it is null
     * until the first call.
     */
    private com.seldevia.cps.defs.ISmartTagger mImp;


    /* ************************************************
     * constructors and initializers
     * ************************************************/

    public SmartTagger(String strHost) throws com.seldevia.cps.defs.CpsException {

        // Only stores the host; no connection is tried here. A null host fails later inside
        // connectToService and is reported there as a connect error.
        mstrHost = strHost;
    }


    /* ************************************************
     * public methods
     * ************************************************/

    public com.seldevia.cps.defs.ISmartTaggingResults process(String strURL,
                                                                String strContent,
                                                                String strName,
                                                                String strID,
                                                                String strMetadata) throws com.seldevia.cps.defs.CpsException, java.rmi.RemoteException {

        try {

            // The lookup runs on every call, not once per instance.
            connectToService();

            return mImp.process(strURL, strContent, strName, strID, strMetadata);

        } catch (com.seldevia.cps.defs.CpsException e) {
            // Passes through lookup and server-side CpsExceptions unchanged so their error code is
            // kept.
            throw e;
        } catch (java.rmi.ConnectException e) {
            // ConnectException is a subclass of RemoteException, so it has to be caught before
            // that clause; here it is wrapped with the generic code.
            throw new com.seldevia.cps.defs.CpsException(e);
        } catch (java.lang.RuntimeException e) {
            // Unchecked failures are wrapped as well, so callers only have to handle CpsException
            // and RemoteException.
            throw new com.seldevia.cps.defs.CpsException(e);
        } catch (java.rmi.RemoteException e) {
            throw new com.seldevia.cps.defs.CpsException(e);
        }
    }


    /* ************************************************
     * non-public methods
     * ************************************************/

    private synchronized void connectToService() throws com.seldevia.cps.defs.CpsException {

        try {

            if (mstrHost.equals(kstrDefaultLocalHost) == true) {

                // The no-argument getRegistry targets the registry on the local host at the
                // default port.
                mImp = (com.seldevia.cps.defs.ISmartTagger)java.rmi.registry.LocateRegistry.getRegistry().lookup(kRemObjectName);

            } else {

                mImp = (com.seldevia.cps.defs.ISmartTagger)java.rmi.registry.LocateRegistry.getRegistry(mstrHost).lookup(kRemObjectName);
            }

        } catch (java.rmi.NotBoundException e) {
            // The name is not bound in that registry.
            throw new com.seldevia.cps.defs.CpsException(e, com.seldevia.cps.defs.CpsException.kiCouldnotConnectToCps);
        } catch (java.rmi.ConnectException e) {
            throw new com.seldevia.cps.defs.CpsException(e, com.seldevia.cps.defs.CpsException.kiCouldnotConnectToCps);
        } catch (java.rmi.RemoteException e) {
            throw new com.seldevia.cps.defs.CpsException(e, com.seldevia.cps.defs.CpsException.kiCouldnotConnectToCps);
        } catch (java.lang.RuntimeException e) {
            // Catches, among other things, a ClassCastException from the cast when the bound
            // object is not an ISmartTagger, and a NullPointerException from a null host.
            throw new com.seldevia.cps.defs.CpsException(e, com.seldevia.cps.defs.CpsException.kiCouldnotConnectToCps);
        }
    }
}
