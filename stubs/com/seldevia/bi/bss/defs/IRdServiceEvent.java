/*
 * Stand-in for the engine platform (com.seldevia.bi.*): its shared data model (bss.defs), written from the project's callers.
 */
package com.seldevia.bi.bss.defs;

/**
 * Event of the resource directory: an element (and second element) changed by an action.
 */
public interface IRdServiceEvent extends IEvent
{
   String kstrActionTag = "action";
   String kstrElementTag = "element";
   String kstrSecondElemTag = "secondElement";
   String kstrActionUpdate = "update";
   String kstrActionDelete = "delete";
}
