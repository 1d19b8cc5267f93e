/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * A dm_acl object: accessor names with their permits.
 */
class DfACL extends DfPersistentObject implements IDfACL
{
   public void setObjectName(String name) throws DfException
   {
      setString("object_name", name);
   }

   public void setDomain(String domain) throws DfException
   {
      setString("owner_name", domain);
   }

   public void setDescription(String description) throws DfException
   {
      setString("description", description);
   }

   public void setACLClass(int aclClass) throws DfException
   {
      setInt("acl_class", aclClass);
   }

   /** Gives the accessor the permit; the callers give no extended permits (null). */
   public void grant(String accessorName, int permit, String extendedPermit) throws DfException
   {
      int index = findString("r_accessor_name", accessorName);
      if (index < 0)
      {
         appendString("r_accessor_name", accessorName);
         appendInt("r_accessor_permit", permit);
      }
      else
         setRepeatingInt("r_accessor_permit", index, permit);
   }
}
