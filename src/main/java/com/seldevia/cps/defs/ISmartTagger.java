/*
 * Remote contract: one call sends a document's URL, content, name, ID and metadata and returns the
 * tagging results.
 */
package com.seldevia.cps.defs;

public interface ISmartTagger extends com.seldevia.bi.comp.core.IRemoteObject {

    public ISmartTaggingResults process(String strURL,
                                        String strContent,
                                        String strName,
                                        String strID,
                                        String strMetadata) throws com.seldevia.cps.defs.CpsException, java.rmi.RemoteException;
}
