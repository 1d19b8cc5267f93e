/*
 * Holds the input to AssignStateMachine.calculate: an integer action type, an action name, and the
 * current and previous assignment states, each readable and writable through the IAssignAction
 * accessors. calculate uses the action type to choose a transition table and the current state's
 * status string to choose a transition within that table.
 */
package com.seldevia.ci.imp.helper;

public class AssignAction implements IAssignAction
{
    //---------------------------------------------------------------------------
    //
    //  Private Members
    //
    //---------------------------------------------------------------------------

    private int miActionType = 0;
    private String mstrActionName = "";
    /**
     * Must be non-null and carry a non-null status before the action is passed to calculate,
     * because the status is used as a Hashtable key and Hashtable throws NullPointerException for
     * a null key.
     */
    private IAssignState mCurrentState = null;
    private IAssignState mPrevState = null;


    //---------------------------------------------------------------------------
    //
    //  Constructors and Initializers
    //
    //---------------------------------------------------------------------------

    public AssignAction(int pType, String pstrActionName, IAssignState pCurrentState, IAssignState pPrevState)
    {
        miActionType = pType;
        mstrActionName = pstrActionName;
        mCurrentState = pCurrentState;
        mPrevState = pPrevState;
    }


    //---------------------------------------------------------------------------
    //
    //  IAssignAction Interface
    //
    //---------------------------------------------------------------------------

    public int getActionType()
    {
        // AssignStateMachine only has tables for types 2 through 10, so calculate throws
        // CiAssignStateException for any other value, such as 0 or 11.
        return miActionType;
    }

    public void setActionType(int pType)
    {
        miActionType = pType;
    }

    public String getActionName()
    {
        return mstrActionName;
    }

    public void setActionName(String pstrActionName)
    {
        mstrActionName = pstrActionName;
    }

    public IAssignState getCurrentState()
    {
        return mCurrentState;
    }

    public void setCurrentState(IAssignState pCurrentState)
    {
        mCurrentState = pCurrentState;
    }

    public IAssignState getPrevState()
    {
        return mPrevState;
    }

    public void setPrevState(IAssignState pPrevState)
    {
        mPrevState = pPrevState;
    }
}
