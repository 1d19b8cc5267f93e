package com.seldevia.ci.imp.helper;

import com.seldevia.ci.CiAssignStateException;

//////////////////////////////////////////////////////////////////////////////
//////////////////////  AssignTransition Class    //////////////////////////////
//////////////////////////////////////////////////////////////////////////////
public class AssignTransition implements IAssignTransition {

    /**
     * Default constructor.
     * The from state and the to state are to be set with the setters.
     */
    public AssignTransition() {
    }

    /**
     * Action type and name keep their defaults; neither state is checked for null.
     */
    public AssignTransition(IAssignState oFromState, IAssignState oToState) {
        mFromState = oFromState;
        mToState = oToState;
    }

    public IAssignState getFromState() {
        return mFromState;
    }

    public void setFromState(IAssignState oAssignState) {
        mFromState = oAssignState;
    }

    public IAssignState getToState() {
        return mToState;
    }

    public void setToState(IAssignState oAssignState) {
        mToState = oAssignState;
    }

    public int getActionType() {
        return miActionType;
    }

    public void setActionType(int iType) {
        miActionType = iType;
    }

    public String getActionName() {
        return mstrActionName;
    }

    public void setActionName(String str) {
        mstrActionName = str;
    }

    /**
     * Not implemented.
     * @param oAssignAction the action to evaluate
     * @return always null
     * @throws CiAssignStateException never thrown here
     */
    public IAssignResult evaluate(IAssignAction oAssignAction)
            throws CiAssignStateException {
        return null;
    }

    /**
     * Both states stay null until set through the constructor or the setters.
     */
    private IAssignState mFromState = null;
    private IAssignState mToState = null;
    /**
     * A transition whose action is never set has no action type and an empty, non-null name.
     */
    private int miActionType = IAssignAction.ACTION_TYPE_NONE;
    private String mstrActionName = "";

}
