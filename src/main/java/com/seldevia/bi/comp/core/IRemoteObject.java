package com.seldevia.bi.comp.core;

import java.rmi.Remote;
import java.rmi.RemoteException;

/**
 * A remote object that can be accessed either in local or in remote mode.
 */

public interface IRemoteObject
    extends Remote
{
/**
 * constant representing a local session or dfc method access mode
 */
    int kiLocalMode = 0;
/**
 * constant representing a remote session or dfc method access mode
 */
    int kiRemoteMode = 1;

/**
 * retrieves the current access mode
 * @return the access mode
 * @exception RemoteException
 */
    int accessMode() throws RemoteException;

    void setAccessMode(IRemoteObject remoteobject) throws RemoteException;

    /**
     * i is expected to be kiLocalMode (0) or kiRemoteMode (1).
     */
    void setAccessMode(int i) throws RemoteException;

    /**
     * Every method declares RemoteException because the interface extends java.rmi.Remote.
     */
    void setRemoteMode() throws RemoteException;

    void remObjectName(String s) throws RemoteException;

    String remObjectName() throws RemoteException;
}
