/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfLoginInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sessions for the identities set per docbase; the identity is accepted as given. One session per docbase is shared by the callers of the manager. A transaction
 * keeps a private copy of each docbase it touches and replays its changes under the docbase lock
 * on commit.
 */
final class DfSessionManager implements IDfSessionManager
{
   /** Changes of one docbase made in the open transaction. */
   static final class Txn
   {
      final State state;
      final List<Docbase.Change> changes = new ArrayList<Docbase.Change>();

      Txn(State state)
      {
         this.state = state;
      }
   }

   private final Map<String, IDfLoginInfo> m_identities = new HashMap<String, IDfLoginInfo>();
   private final Map<String, DfSession> m_sessions = new HashMap<String, DfSession>();
   private final Map<Docbase, Txn> m_txns = new HashMap<Docbase, Txn>();
   private boolean m_inTxn;

   public synchronized void setIdentity(String docbase, IDfLoginInfo loginInfo) throws DfException
   {
      if (loginInfo == null || loginInfo.getUser() == null || loginInfo.getUser().trim().length() == 0)
         throw new DfException("An identity needs a user name");
      m_identities.put(docbase, loginInfo);
      m_sessions.remove(docbase);
   }

   public synchronized IDfSession getSession(String docbase) throws DfServiceException
   {
      DfSession session = m_sessions.get(docbase);
      if (session != null)
         return session;
      IDfLoginInfo identity = m_identities.get(docbase);
      if (identity == null)
         throw new DfServiceException("No identity is set for docbase " + docbase);
      try
      {
         session = new DfSession(Docbase.open(docbase, identity.getUser().trim()), identity.getUser().trim(), this);
      }
      catch (DfServiceException e)
      {
         throw e;
      }
      catch (DfException e)
      {
         throw new DfServiceException("Cannot connect to docbase " + docbase + ": " + e.getMessage(), e);
      }
      m_sessions.put(docbase, session);
      return session;
   }

   /** Sessions stay with the manager for its next callers; nothing to do. */
   public void release(IDfSession session)
   {
   }

   synchronized void drop(DfSession session)
   {
      m_sessions.values().remove(session);
   }

   synchronized Txn txn(Docbase docbase) throws DfException
   {
      if (!m_inTxn)
         return null;
      Txn txn = m_txns.get(docbase);
      if (txn == null)
      {
         txn = new Txn(docbase.copy());
         m_txns.put(docbase, txn);
      }
      return txn;
   }

   public synchronized void beginTransaction() throws DfServiceException
   {
      if (m_inTxn)
         throw new DfServiceException("A transaction is already active");
      m_inTxn = true;
      m_txns.clear();
   }

   public synchronized void commitTransaction() throws DfServiceException
   {
      if (!m_inTxn)
         throw new DfServiceException("No transaction is active");
      m_inTxn = false;
      try
      {
         for (Map.Entry<Docbase, Txn> entry : m_txns.entrySet())
         {
            List<Docbase.Change> changes = entry.getValue().changes;
            if (!changes.isEmpty())
               entry.getKey().write(state ->
               {
                  for (Docbase.Change change : changes)
                     change.apply(state);
                  return null;
               });
         }
      }
      catch (DfException e)
      {
         throw new DfServiceException("Transaction failed: " + e.getMessage(), e);
      }
      finally
      {
         m_txns.clear();
      }
   }

   public synchronized void abortTransaction() throws DfServiceException
   {
      if (!m_inTxn)
         throw new DfServiceException("No transaction is active");
      m_inTxn = false;
      m_txns.clear();
   }

   public synchronized boolean isTransactionActive()
   {
      return m_inTxn;
   }
}
