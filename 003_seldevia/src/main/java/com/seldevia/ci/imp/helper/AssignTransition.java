/*
 * Pairs a from-state with a to-state. AssignStateMachine stores one transition per table entry,
 * keyed by the from-state's status, and calculate returns its to-state. The action type and name
 * are separate from the states; the two-argument constructor that addTransition uses leaves them
 * at their defaults of 0 and "". The action a transition belongs to is therefore given by the
 * table that holds it.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.CiAssignStateException;

public class AssignTransition implements IAssignTransition
{
    //---------------------------------------------------------------------------
    //
    //  Private Members
    //
    //---------------------------------------------------------------------------

    private IAssignState mFromState = null;
    /**
     * calculate's result returns this object by reference, so changing it through a result changes
     * what later calculate calls return for this transition.
     */
    private IAssignState mToState = null;
    private int miActionType = 0;
    private String mstrActionName = "";


    //---------------------------------------------------------------------------
    //
    //  Constructors and Initializers
    //
    //---------------------------------------------------------------------------

    public AssignTransition()
    {
    }

    /**
     * addTransition calls getFromState().getStatus() right after construction, so the from-state
     * passed here must be non-null when a table entry is built.
     */
    public AssignTransition(IAssignState pFromState, IAssignState pToState)
    {
        mFromState = pFromState;
        mToState = pToState;
    }


    //---------------------------------------------------------------------------
    //
    //  IAssignTransition Interface
    //
    //---------------------------------------------------------------------------

    public IAssignState getFromState()
    {
        return mFromState;
    }

    public void setFromState(IAssignState pFromState)
    {
        mFromState = pFromState;
    }

    public IAssignState getToState()
    {
        return mToState;
    }

    public void setToState(IAssignState pToState)
    {
        mToState = pToState;
    }

    public int getActionType()
    {
        return miActionType;
    }

    public void setActionType(int pActionType)
    {
        miActionType = pActionType;
    }

    public String getActionName()
    {
        return mstrActionName;
    }

    public void setActionName(String pstrActionName)
    {
        mstrActionName = pstrActionName;
    }

    public IAssignResult evaluate(IAssignAction pAction)
        throws CiAssignStateException
    {
        return null;
    }
}
