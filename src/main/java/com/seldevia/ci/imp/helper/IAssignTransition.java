/*
 * A transition from one assignment state to another for an action type and name; evaluate takes an
 * action and returns an IAssignResult, and may throw CiAssignStateException.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.CiAssignStateException;

public interface IAssignTransition
{
    public IAssignState getFromState();
    public void setFromState(IAssignState state);

    public IAssignState getToState();
    public void setToState(IAssignState state);
    
    public int getActionType();
    public void setActionType(int actionType);
    
    public String getActionName();
    public void setActionName(String actionName);
    
    public IAssignResult evaluate(IAssignAction action) throws CiAssignStateException;

}
