/*
 * Pairs a new assignment state with a flag telling whether a matching transition produced it.
 * calculate sets the flag true with the transition's target state, or false with an empty,
 * unassigned placeholder.
 */
package com.seldevia.ci.imp.helper;

//////////////////////////////////////////////////////////////////////////////
//////////////////////  AssignResult Class    ///////////////////////////////
//////////////////////////////////////////////////////////////////////////////
public class AssignResult implements IAssignResult
{
   /**
    * The validity flag stays false until setIsValidResult is called.
    */
   public AssignResult(IAssignState newState) {
      mNewState = newState;
   }

   public IAssignState getNewState() { return mNewState; }
   public void setNewState( IAssignState oState ) { mNewState = oState; }

   public boolean getIsValidResult() { return mfIsValidResult; }
   public void setIsValidResult( boolean fSet ) { mfIsValidResult = fSet; }

   private IAssignState mNewState = null;
   private boolean mfIsValidResult = false;   // a matching transition was found
}
