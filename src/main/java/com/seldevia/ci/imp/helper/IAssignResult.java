/*
 * Result of a transition: the new state and whether that outcome is valid.
 */
package com.seldevia.ci.imp.helper;

public interface IAssignResult
{
    public IAssignState getNewState();
    public void setNewState(IAssignState state);
    
    public boolean getIsValidResult();
    public void setIsValidResult(boolean isValidResult);
}
