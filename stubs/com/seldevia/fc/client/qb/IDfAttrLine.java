/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client.qb;

/**
 * A condition line of a query builder: attribute, relational operator (1 equal, 2 not equal,
 * 8 include, 9 exclude), value, group and the logic operator ("and"/"or") that joins it to the
 * line before.
 */
public interface IDfAttrLine
{
   void setAttr(String attr);

   String getAttr();

   void setRelationalOp(int op);

   int getRelationalOp();

   void setValue(String value);

   String getValue();

   int getGroupID();

   String getLogicOp();
}
