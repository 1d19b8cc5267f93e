/*
 * Holds the action type, a name and the current and previous states of an assignment.
 * AssignStateMachine.calculate reads only the type and the current state's status to choose a
 * transition. Every field can be changed through its setter, and no argument is checked.
 */
package com.seldevia.ci.imp.helper;

//////////////////////////////////////////////////////////////////////////////
//////////////////////  AssignAction Class    ///////////////////////////////
//////////////////////////////////////////////////////////////////////////////
public class AssignAction implements IAssignAction
{
   public AssignAction(int iActionType, String strActionName,
                       IAssignState oCurrentState, IAssignState oPrevState)
   {
      miActionType = iActionType;
      mstrActionName = strActionName;

      mCurrentState = oCurrentState;
      mPrevState = oPrevState;
   }

   public int getActionType() { return miActionType; }
   public void setActionType( int iType ) { miActionType = iType; }

   public String getActionName() { return mstrActionName; }
   public void setActionName( String str ) { mstrActionName = str; }

   public IAssignState getCurrentState() { return mCurrentState; }
   public void setCurrentState( IAssignState oState ) { mCurrentState = oState; }

   public IAssignState getPrevState() { return mPrevState; }
   public void setPrevState( IAssignState oState ) { mPrevState = oState; }

   /**
    * The constructor sets all four fields from its arguments, nulls included, so these initial
    * values are always replaced.
    */
   private int miActionType = IAssignAction.ACTION_TYPE_NONE;
   private String mstrActionName = "";
   private IAssignState mCurrentState = null;
   private IAssignState mPrevState = null;
}
