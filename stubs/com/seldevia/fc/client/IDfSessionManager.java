/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

/**
 * Hands out sessions for the identities set on it; holds a transaction across its sessions.
 */
public interface IDfSessionManager
{
   void setIdentity(String docbase, IDfLoginInfo loginInfo) throws DfException;

   IDfSession getSession(String docbase) throws DfServiceException;

   void release(IDfSession session);

   void beginTransaction() throws DfServiceException;

   void commitTransaction() throws DfServiceException;

   void abortTransaction() throws DfServiceException;

   boolean isTransactionActive();
}
