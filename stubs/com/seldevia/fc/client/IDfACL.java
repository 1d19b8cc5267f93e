/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import com.seldevia.fc.common.DfException;

/**
 * Access control list.
 */
public interface IDfACL extends IDfPersistentObject
{
   void setObjectName(String name) throws DfException;

   void setDomain(String domain) throws DfException;

   void setDescription(String description) throws DfException;

   void setACLClass(int aclClass) throws DfException;

   void grant(String accessorName, int permit, String extendedPermit) throws DfException;
}
