/*
 * Finds the next assignment state for an action using fixed transition tables built once in the
 * constructor. mActionTable maps each action type (the integers 2 through 10) to a Hashtable that
 * maps a from-state's status string to an AssignTransition. loadStates fills the tables through
 * addTransition, which creates a table the first time a type is used. calculate looks up the table
 * without creating one, so an unknown type throws. It then looks up the current status in that
 * table, so a status with no entry gives an invalid result rather than an exception. After
 * construction calculate only reads the tables.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.CiAssignStateException;
import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;

import java.util.Hashtable;

public class AssignStateMachine
{
    //---------------------------------------------------------------------------
    //
    //  Public Constants
    //
    //---------------------------------------------------------------------------

    // State transition table sizes
    public static final int ACTION_TABLE_SIZE = 17;
    /**
     * These are initial Hashtable capacities, not limits, so the tables grow as needed; nine
     * action types are loaded, with up to seven statuses per type.
     */
    public static final int STATE_TABLE_SIZE = 7;


    //---------------------------------------------------------------------------
    //
    //  Private Members
    //
    //---------------------------------------------------------------------------

	private Hashtable mActionTable =  new Hashtable(ACTION_TABLE_SIZE);


    //---------------------------------------------------------------------------
    //
    //  Constructor
    //
    //---------------------------------------------------------------------------

    public AssignStateMachine()
    {
        //----- build state transitions for each action
        loadStates();
    }


    //---------------------------------------------------------------------------
    //
    //  Public Methods
    //
    //---------------------------------------------------------------------------

    public IAssignResult calculate(IAssignAction pAction) throws CiAssignStateException
    {
        IAssignTransition transition = null;
        IAssignResult result = null;

        int iActionType = pAction.getActionType();
        // Boxed only to put the type number into the error message.
        Integer actionTypeKey = new Integer(iActionType);

        // Passing false keeps a lookup from adding an empty table for an unknown type; such a
        // table would turn the exception below into invalid results on later calls.
        Hashtable stateTable = getStateTable(iActionType, false);

        Object oNextTransition = null;

        if (stateTable == null)
        {
            // Thrown for any type outside 2 to 10, for example 1 or 11, with the type number in
            // the message.
            throw new CiAssignStateException(CiException.CI_E_INVALID_ASSIGN_STATE_OPERATION,
                CiRes.getString("CI.Error.InvalidAssignStateOperation", actionTypeKey.toString()));
        }
        else
        {
            // Matching is exact and case-sensitive on the status string; a null current state or
            // null status throws NullPointerException here.
            oNextTransition = stateTable.get(pAction.getCurrentState().getStatus());
        }

        if (oNextTransition == null)
        {
            // No transition exists for this status under this action, for example action 9 with
            // status "removed_auto". The result holds an unassigned state with an empty status and
            // is marked invalid, so callers can tell it apart from a real move.
            result = new AssignResult(makeState("", false));
            result.setIsValidResult(false);
        }
        else
        {
            transition = (IAssignTransition)oNextTransition;
            // The to-state is the same object stored in the table and is shared by every call that
            // takes this transition. Example: action 3 with status "removed_auto" gives
            // "pending_assign", unassigned, marked valid.
            result = new AssignResult(transition.getToState());
            result.setIsValidResult(true);
        }

        return result;
    }


    //---------------------------------------------------------------------------
    //
    //  Private Methods
    //
    //---------------------------------------------------------------------------

    private void loadDirectStates()
    {
        IAssignState fromState = null;
        IAssignState toState = null;

        // Always true here; each makeState call passes it or its negation as the assigned flag.
        boolean isAssigned = true;

        //----- APPLY MANUAL -----//

        fromState = makeState("", !isAssigned);
        // Action 2 moves the empty status, pending_assign and every removed_ status straight to
        // assigned_manual.
        toState = makeState("assigned_manual", isAssigned);
        addTransition(fromState, toState, 2);

        fromState = makeState("pending_assign", !isAssigned);
        toState = makeState("assigned_manual", isAssigned);
        addTransition(fromState, toState, 2);

        fromState = makeState("removed_auto", !isAssigned);
        toState = makeState("assigned_manual", isAssigned);
        addTransition(fromState, toState, 2);

        fromState = makeState("removed_approved", !isAssigned);
        toState = makeState("assigned_manual", isAssigned);
        addTransition(fromState, toState, 2);

        fromState = makeState("removed_final", !isAssigned);
        toState = makeState("assigned_manual", isAssigned);
        addTransition(fromState, toState, 2);

        fromState = makeState("removed_manual", !isAssigned);
        toState = makeState("assigned_manual", isAssigned);
        addTransition(fromState, toState, 2);

        fromState = makeState("assigned_pending_remove", isAssigned);
        // Under action 2 a pending removal is undone instead of applied, and the rollback state
        // stays assigned like its from-state. The constructor already sets the rollback flag from
        // the status, so setIsRallback(true) leaves it true.
        toState = makeState("rollback", isAssigned); toState.setIsRallback(true);
        addTransition(fromState, toState, 2);

        //----- SYNC MANUAL -----//

        fromState = makeState("assigned_pending_remove", isAssigned);
        // Action 4 moves every assigned status (auto, manual, approved, final and pending removal)
        // to removed_manual.
        toState = makeState("removed_manual", !isAssigned);
        addTransition(fromState, toState, 4);

        fromState = makeState("assigned_manual", isAssigned);
        toState = makeState("removed_manual", !isAssigned);
        addTransition(fromState, toState, 4);

        fromState = makeState("assigned_auto", isAssigned);
        toState = makeState("removed_manual", !isAssigned);
        addTransition(fromState, toState, 4);

        fromState = makeState("assigned_final", isAssigned);
        toState = makeState("removed_manual", !isAssigned);
        addTransition(fromState, toState, 4);

        fromState = makeState("assigned_approved", isAssigned);
        toState = makeState("removed_manual", !isAssigned);
        addTransition(fromState, toState, 4);

        fromState = makeState("pending_assign", !isAssigned);
        // Action 4 on a pending assignment gives a rollback that stays unassigned. In every table,
        // a rollback keeps the assigned flag of its from-state.
        toState = makeState("rollback", !isAssigned); toState.setIsRallback(true);
        addTransition(fromState, toState, 4);
    }

    private void loadPendingStates()
    {
        IAssignState fromState = null;
        IAssignState toState = null;

        boolean isAssigned = true;

        //----- APPLY PENDING -----//

        fromState = makeState("", !isAssigned);
        // Action 3 sends the empty status and every removed_ status to pending_assign instead of
        // assigning directly; from pending_assign, action 9 leads to assigned_approved and action
        // 10 leads to removed_final.
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 3);

        fromState = makeState("removed_final", !isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 3);

        fromState = makeState("removed_manual", !isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 3);

        fromState = makeState("removed_approved", !isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 3);

        fromState = makeState("removed_auto", !isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 3);

        fromState = makeState("assigned_pending_remove", isAssigned);
        toState = makeState("rollback", isAssigned); toState.setIsRallback(true);
        addTransition(fromState, toState, 3);

        //----- SYNC PENDING -----//

        fromState = makeState("assigned_auto", isAssigned);
        // Action 5 moves each settled assigned status to assigned_pending_remove instead of
        // removing it at once; assigned_pending_remove itself has no entry, so action 5 on it
        // gives an invalid result.
        toState = makeState("assigned_pending_remove", isAssigned);
        addTransition(fromState, toState, 5);

        fromState = makeState("assigned_manual", isAssigned);
        toState = makeState("assigned_pending_remove", isAssigned);
        addTransition(fromState, toState, 5);

        fromState = makeState("assigned_approved", isAssigned);
        toState = makeState("assigned_pending_remove", isAssigned);
        addTransition(fromState, toState, 5);

        fromState = makeState("assigned_final", isAssigned);
        toState = makeState("assigned_pending_remove", isAssigned);
        addTransition(fromState, toState, 5);

        fromState = makeState("pending_assign", !isAssigned);
        toState = makeState("rollback", !isAssigned); toState.setIsRallback(true);
        addTransition(fromState, toState, 5);
    }

    private void loadAutoStates()
    {
        IAssignState fromState = null;
        IAssignState toState = null;

        boolean isAssigned = true;

        //----- APPLY AUTO -----//

        fromState = makeState("", !isAssigned);
        // Action 6 assigns directly only from the empty status, pending_assign and removed_auto.
        // removed_approved and removed_manual go to pending_assign instead, and removed_final has
        // no entry, which gives an invalid result.
        toState = makeState("assigned_auto", isAssigned);
        addTransition(fromState, toState, 6);

        fromState = makeState("pending_assign", !isAssigned);
        toState = makeState("assigned_auto", isAssigned);
        addTransition(fromState, toState, 6);

        fromState = makeState("removed_auto", !isAssigned);
        toState = makeState("assigned_auto", isAssigned);
        addTransition(fromState, toState, 6);

        fromState = makeState("removed_approved", !isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 6);

        fromState = makeState("removed_manual", !isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 6);

        fromState = makeState("assigned_pending_remove", isAssigned);
        toState = makeState("rollback", isAssigned); toState.setIsRallback(true);
        addTransition(fromState, toState, 6);

        //----- APPLY LOCAL AUTO -----//

        fromState = makeState("", !isAssigned);
        // Action 7 maps the empty status, assigned_auto and three of the removed_ statuses to
        // pending_assign; pending_assign and removed_final have no entry.
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 7);

        fromState = makeState("assigned_auto", isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 7);

        fromState = makeState("removed_manual", !isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 7);

        fromState = makeState("removed_approved", !isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 7);

        fromState = makeState("removed_auto", !isAssigned);
        toState = makeState("pending_assign", !isAssigned);
        addTransition(fromState, toState, 7);

        fromState = makeState("assigned_pending_remove", isAssigned);
        toState = makeState("rollback", isAssigned); toState.setIsRallback(true);
        addTransition(fromState, toState, 7);

        //----- SYNC AUTO -----//

        fromState = makeState("assigned_pending_remove", isAssigned);
        // Action 8 removes only auto and pending-removal assignments outright, sending them to
        // removed_auto. Manual and approved assignments go to assigned_pending_remove, and
        // assigned_final has no entry.
        toState = makeState("removed_auto", !isAssigned);
        addTransition(fromState, toState, 8);

        fromState = makeState("assigned_manual", isAssigned);
        toState = makeState("assigned_pending_remove", isAssigned);
        addTransition(fromState, toState, 8);

        fromState = makeState("assigned_auto", isAssigned);
        toState = makeState("removed_auto", !isAssigned);
        addTransition(fromState, toState, 8);

        fromState = makeState("assigned_approved", isAssigned);
        toState = makeState("assigned_pending_remove", isAssigned);
        addTransition(fromState, toState, 8);

        fromState = makeState("pending_assign", !isAssigned);
        toState = makeState("rollback", !isAssigned); toState.setIsRallback(true);
        addTransition(fromState, toState, 8);
    }

    private void loadApprovalCycleStates()
    {
        IAssignState fromState = null;
        IAssignState toState = null;

        boolean isAssigned = true;

        //----- APPROVE CYCLE -----//

        fromState = makeState("pending_assign", !isAssigned);
        // Action 9 confirms either pending state: pending_assign becomes assigned_approved and
        // assigned_pending_remove becomes removed_approved.
        toState = makeState("assigned_approved", isAssigned);
        addTransition(fromState, toState, 9);

        fromState = makeState("assigned_pending_remove", isAssigned);
        toState = makeState("removed_approved", !isAssigned);
        addTransition(fromState, toState, 9);

        //----- FINAL CYCLE -----//

        fromState = makeState("pending_assign", !isAssigned);
        // Action 10 resolves the pending states the opposite way from action 9: pending_assign
        // becomes removed_final and assigned_pending_remove becomes assigned_final.
        toState = makeState("removed_final", !isAssigned);
        addTransition(fromState, toState, 10);

        fromState = makeState("assigned_pending_remove", isAssigned);
        toState = makeState("assigned_final", isAssigned);
        addTransition(fromState, toState, 10);
    }

    private void loadStates()
    {
        // The four loaders fill disjoint action types (2 and 4; 3 and 5; 6 to 8; 9 and 10), so the
        // order of these calls does not affect the tables.
        loadDirectStates();
        loadPendingStates();
        loadAutoStates();
        loadApprovalCycleStates();
    }

    private void addTransition(IAssignState pFromState, IAssignState pToState, int pActionType)
    {
        AssignTransition newTransition =
            new AssignTransition(pFromState, pToState);

        Hashtable stateTable = getStateTable(pActionType, true);
        // Entries are keyed by from-status only, so each action type holds at most one transition
        // per status, and adding a repeated status replaces the earlier entry.
        stateTable.put(newTransition.getFromState().getStatus(), newTransition);
    }

    private IAssignState makeState(String pstrStatus, boolean pisAssigned)
    {
        // Returns a new object on every call, so transitions never share a state instance, even
        // when their statuses match.
        return (new AssignState(pstrStatus, pisAssigned));
    }

    private Hashtable getStateTable(int pActionType, boolean pfCreate)
    {
        Hashtable stateTable = null;
        Integer actionTypeKey = new Integer(pActionType);

        // Integer equality lets a separately boxed key with the same value find the same table.
        stateTable = (Hashtable)mActionTable.get(actionTypeKey);

        // With pfCreate false a missing type returns null, which calculate turns into an
        // exception.
        if (stateTable == null && pfCreate)
        {
            stateTable = new Hashtable(STATE_TABLE_SIZE);
            mActionTable.put(actionTypeKey, stateTable);
        }

        return stateTable;
    }
}
