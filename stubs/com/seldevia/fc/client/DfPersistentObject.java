/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * An object of a docbase, held in memory by a session until it is saved. Classes registered for a
 * type extend the base class of their type and are built through their no-argument constructor;
 * init() runs after creation and after loading.
 */
public class DfPersistentObject extends DfTypedObject implements IDfPersistentObject
{
   TypeDef m_type;
   boolean m_new;

   public DfPersistentObject()
   {
   }

   String describe()
   {
      return m_type == null ? "" : " in type " + m_type.name;
   }

   /** Hook run after creation (isNew() true) and after loading from the docbase. */
   protected void init() throws DfException
   {
   }

   public boolean isNew() throws DfException
   {
      return m_new;
   }

   public IDfType getType() throws DfException
   {
      return new DfType(m_session, m_type);
   }

   public void save() throws DfException
   {
      m_session.saveObject(this);
   }

   public void destroy() throws DfException
   {
      m_session.destroyObject(this);
   }

   /** Fills the attributes that the docbase keeps up to date, before a save. */
   void beforeSave() throws DfException
   {
   }
}
