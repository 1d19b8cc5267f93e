/*
 * Carries the outcome of AssignStateMachine.calculate: the state an action leads to, and a flag
 * that tells whether a transition was found for it.
 */
package com.seldevia.ci.imp.helper;

public class AssignResult implements IAssignResult
{
    //---------------------------------------------------------------------------
    //
    //  Private Members
    //
    //---------------------------------------------------------------------------

    private IAssignState mNewState = null;
    /**
     * Starts false and the constructor leaves it false, so a result stays invalid until
     * setIsValidResult(true) is called, as calculate does only after it finds a transition.
     */
    private boolean mfIsValidResult = false;


    //---------------------------------------------------------------------------
    //
    //  Constructors and Initializers
    //

    public AssignResult(IAssignState pNewState)
    {
        mNewState = pNewState;
    }


    //---------------------------------------------------------------------------
    //
    //  IAssignResult Interface
    //
    //---------------------------------------------------------------------------

    public IAssignState getNewState()
    {
        // For an invalid result from calculate this is a new unassigned state with an empty
        // status, not null; for a valid one it is the to-state object held in the transition
        // table.
        return mNewState;
    }

    public void setNewState(IAssignState pNewState)
    {
        mNewState = pNewState;
    }

    public boolean getIsValidResult()
    {
        return mfIsValidResult;
    }

    public void setIsValidResult(boolean pfIsValid)
    {
        mfIsValidResult = pfIsValid;
    }
}
