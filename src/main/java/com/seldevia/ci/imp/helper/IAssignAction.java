/*
 * Defines an assignment action: a numeric action type, an action name, and the current and
 * previous assignment states it carries.
 */
package com.seldevia.ci.imp.helper;

public interface IAssignAction
{
    /**
     * Type codes run without gaps from 0 to 10.
     */
    public static final int  ACTION_TYPE_NONE = 0;
    public static final int  ACTION_TYPE_CUSTOM = 1;
    public static final int  ACTION_TYPE_DIRECT_ASSIGN = 2;
    public static final int  ACTION_TYPE_PENDING_ASSIGN = 3;
    public static final int  ACTION_TYPE_DIRECT_REMOVE = 4;
    public static final int  ACTION_TYPE_PENDING_REMOVE = 5;
    public static final int  ACTION_TYPE_AUTO_ON_TARGET = 6;
    public static final int  ACTION_TYPE_AUTO_CANDIDATE = 7;
    public static final int  ACTION_TYPE_AUTO_REMOVE = 8;
    public static final int  ACTION_TYPE_APPROVE = 9;
    public static final int  ACTION_TYPE_REJECT = 10;
    
    /**
     * The highest code is 10, so a table indexed by action type needs 11 entries.
     */
    public static final int MAX_ACTION_TYPE_INDEX = ACTION_TYPE_REJECT;
    
    public static final String ACTION_NAME_NONE = "";
        
    public int getActionType();
    public void setActionType(int actionType);
    
    public String getActionName();
    public void setActionName(String actionName);
    
    public IAssignState getCurrentState();
    public void setCurrentState(IAssignState state);
    
    public IAssignState getPrevState();
    public void setPrevState(IAssignState state);

}
