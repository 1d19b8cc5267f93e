/*
 * Stand-in for the repository client library (com.seldevia.fc.*): written from the project's callers.
 */
package com.seldevia.fc.client;

import java.io.Serializable;

/**
 * A type: name, super type, id tag of its base type, attributes (inherited first), default ACL.
 */
final class TypeDef implements Serializable
{
   private static final long serialVersionUID = 1L;

   final String name;
   final String superName;
   final int tag;
   final Layout layout;
   String defaultAclName = "";
   String defaultAclDomain = "";

   TypeDef(String name, TypeDef superType, int tag)
   {
      this.name = name;
      this.superName = superType == null ? "" : superType.name;
      this.tag = tag;
      this.layout = superType == null ? new Layout() : new Layout(superType.layout.list);
   }
}
