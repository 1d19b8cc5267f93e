/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;
import com.seldevia.fc.common.IDfId;

/**
 * A relation object (dm_relation and its subtypes).
 */
public class DfRelation extends DfPersistentObject implements IDfRelation
{
   public DfRelation()
   {
   }

   public void setRelationName(String name) throws DfException
   {
      setString("relation_name", name);
   }

   public void setParentId(IDfId parentId) throws DfException
   {
      setId("parent_id", parentId);
   }

   public void setChildId(IDfId childId) throws DfException
   {
      setId("child_id", childId);
   }

   public void setPermanentLink(boolean permanent) throws DfException
   {
      setBoolean("permanent_link", permanent);
   }
}
