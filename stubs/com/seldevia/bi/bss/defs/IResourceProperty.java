/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * A property of a resource entry.
 */
public interface IResourceProperty
{
   int kiTypeInt = 1;
   int kiStyleMultiValued = 1;

   /** id of the property definition in the resource directory */
   int getPropDefId();

   /** bit 1: multi-valued */
   int getStyle();

   /** 0 string, 1 int */
   int getType();

   String getStrValue();

   int getIntValue();
}
