/*
 * Builds, once per instance, a lookup from action type to a table of transitions keyed by the
 * status being left, then answers calculate queries against it. The constructor runs loadStates,
 * whose loaders pair states from makeState and file them through addTransition and getStateTable
 * with creation on. calculate calls getStateTable with creation off, so an action type with no
 * loaded transitions raises CiAssignStateException, while a known type with an unmatched current
 * status yields an invalid result. Nothing is added after construction.
 */
package com.seldevia.ci.imp.helper;

import com.seldevia.ci.CiAssignStateException;
import com.seldevia.ci.CiException;
import com.seldevia.ci.CiRes;

import java.util.Hashtable;

//////////////////////////////////////////////////////////////////////////////
//////////////////////  AssignStateMachine Class  ///////////////////////////////
//////////////////////////////////////////////////////////////////////////////
public class AssignStateMachine {
    /**
     * Initial capacity of the Hashtable holding one state table per action type; it is a sizing
     * hint, and the Hashtable grows past it if needed.
     */
    public static final int ACTION_TABLE_SIZE = 17;
    /**
     * Initial capacity of each per-action state table; loadDirectStates adds seven transitions
     * under ACTION_TYPE_DIRECT_ASSIGN, and a Hashtable rehashes as it fills, so this is not a
     * limit.
     */
    public static final int STATE_TABLE_SIZE = 7;

    /**
     * Each instance loads its own complete tables here, so calculate works as soon as the
     * constructor returns.
     */
    public AssignStateMachine()
    {
      loadStates();
    }

    /**
     * This method calculates a new state for you.
     *
     * You need to provide an assign action, which holds a status
     * and describes an action you want to perform.  The method
     * compares the provided status with existing state transition
     * table and tries to find a match.  If a match is not found,
     * the returned result is marked invalid.  If a match is found, the method
     * calculates a new state based on specified action and returns
     * the new state.
     *
     * @param oAssignAction the action to perform
     *
     * @return an assign result containing the new state and
     * the operation status
     * @throws CiAssignStateException if the action type is unknown
     */
    public IAssignResult calculate( IAssignAction oAssignAction )
          throws CiAssignStateException {
        IAssignTransition oTransition = null;

        // 1. Get action type
        //------------------------
        int iActionType = oAssignAction.getActionType();

        // 2. Get state table
        //-----------------------
        Integer oActionType = new Integer( iActionType );
        // Creation is off, so an action type that loadStates never filled returns null rather than
        // adding an empty table.
        Hashtable oStateTable = getStateTable( iActionType, false );

        // 3. Lookup transtion base on current state
        //------------------------------------------
        IAssignResult oResult = null;
        // A null table means the action type itself is unknown, reported as an exception;
        // oActionType is used only to format that message.
        if ( oStateTable == null) {
            throw new CiAssignStateException(CiException.CI_E_INVALID_ASSIGN_STATE_OPERATION,
                    CiRes.getString("CI.Error.InvalidAssignStateOperation", oActionType.toString()));
        } else {
            // the table is not null, we need to check if the key exists
            oTransition = (IAssignTransition)
                    oStateTable.get( oAssignAction.getCurrentState().getStatus() );

            // The key is the current state's status string alone, and its assigned and rollback
            // flags play no part. getCurrentState must not be null. Example:
            // ACTION_TYPE_DIRECT_ASSIGN with status "assigned_auto" finds no entry and takes the
            // invalid branch.
            if ( oTransition == null ) {
                // An unmatched status is not an error. The result holds a fresh state with an
                // empty status that is not assigned, and no loaded transition targets the empty
                // status.
                oResult = new AssignResult( makeState( "", false ) );
                oResult.setIsValidResult( false );
            } else {
                // The new state is the very object stored in the table, not a copy, so changing it
                // through its setters changes later results. Example: ACTION_TYPE_PENDING_REMOVE
                // from "assigned_manual" returns "assigned_pending_remove", assigned.
                oResult = new AssignResult( oTransition.getToState() );
                oResult.setIsValidResult( true );
            }
        }
        return oResult;
    }

    /**
     * Fills ACTION_TYPE_DIRECT_ASSIGN and ACTION_TYPE_DIRECT_REMOVE. A direct assign moves the
     * empty status, pending_assign and the four removed_ statuses to assigned_manual. A direct
     * remove moves the five assigned_ statuses to removed_manual. In each table the opposite
     * pending status instead maps to a rollback state.
     */
    private void loadDirectStates()
    {
      IAssignState oFromState = null;
      IAssignState oToState = null;
      // kfAssigned marks assigned states and !kfAssigned unassigned ones in the makeState calls
      // below; every loader declares the same local.
      boolean kfAssigned = true;

      // action 2: manual assignment
      oFromState = makeState(       "",
                                    !kfAssigned);

      oToState = makeState(        "assigned_manual",
                                   kfAssigned);

      // Each transition is filed under its from-state status, so within one action type a status
      // may appear only once; a later call with the same status replaces the earlier transition.
      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_ASSIGN );

      oFromState = makeState(   "pending_assign",
                                !kfAssigned);

      oToState = makeState(    "assigned_manual",
                               kfAssigned);

      addTransition( oFromState,   oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_ASSIGN );

      oFromState = makeState(    "removed_auto",
                                 !kfAssigned);

      oToState = makeState(     "assigned_manual",
                                kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_ASSIGN );


      oFromState = makeState(   "removed_approved",
                                !kfAssigned);

      oToState = makeState(   "assigned_manual",
                              kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_ASSIGN );

      oFromState = makeState(    "removed_final",
                                 !kfAssigned);

      oToState = makeState(      "assigned_manual",
                                 kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_ASSIGN );

      oFromState = makeState(   "removed_manual",
                                !kfAssigned);

      oToState = makeState(   "assigned_manual",
                              kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_ASSIGN );

      // rollback of a pending removal
      oFromState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      // The rollback target keeps the assigned flag of assigned_pending_remove, so cancelling a
      // pending removal by a direct assign leaves the item assigned.
      oToState = makeState(  "rollback",
                             kfAssigned);
      oToState.setIsRallback( true );

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_ASSIGN );

      // action 4: manual removal
      oFromState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      oToState = makeState(  "removed_manual",
                             !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_REMOVE );

      oFromState = makeState(
            "assigned_manual",
            kfAssigned);

      oToState = makeState(  "removed_manual",
                             !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_REMOVE );

      oFromState = makeState(
            "assigned_auto",
            kfAssigned);

      oToState = makeState(  "removed_manual",
                             !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_REMOVE );

      oFromState = makeState(
            "assigned_final",
            kfAssigned);

      oToState = makeState(  "removed_manual",
                             !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_REMOVE );

      oFromState = makeState(
            "assigned_approved",
            kfAssigned);

      oToState = makeState(  "removed_manual",
                             !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_REMOVE );

      // rollback of a pending assignment
      oFromState = makeState(
         "pending_assign",
         !kfAssigned);

      // Here the rollback target is unassigned, matching pending_assign, so a direct remove of a
      // pending assignment cancels it instead of recording removed_manual.
      oToState = makeState( "rollback",
                            !kfAssigned);
      oToState.setIsRallback( true );

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_DIRECT_REMOVE );
   }

   /**
    * Fills ACTION_TYPE_PENDING_ASSIGN and ACTION_TYPE_PENDING_REMOVE. A pending assign takes the
    * empty status and the four removed_ statuses to pending_assign. A pending remove takes
    * assigned_auto, assigned_manual, assigned_approved and assigned_final to
    * assigned_pending_remove. Each table maps the opposite pending status to a rollback.
    */
   private void loadPendingStates()
   {
      IAssignState oFromState = null;
      IAssignState oToState = null;
      boolean kfAssigned = true;

      // action 3: pending assignment
      oFromState = makeState(
         "",
         !kfAssigned);

      // pending_assign is unassigned; the item becomes assigned only through a later transition,
      // such as ACTION_TYPE_APPROVE giving assigned_approved.
      oToState = makeState( "pending_assign",
                            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_ASSIGN );

      oFromState = makeState(
         "removed_final",
         !kfAssigned);

      oToState = makeState( "pending_assign",
                            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_ASSIGN );


      oFromState = makeState(
         "removed_manual",
         !kfAssigned);

      oToState = makeState( "pending_assign",
                            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_ASSIGN );

     oFromState = makeState(
         "removed_approved",
         !kfAssigned);

      oToState = makeState( "pending_assign",
                            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_ASSIGN );

      oFromState = makeState(
         "removed_auto",
         !kfAssigned);

      oToState = makeState( "pending_assign",
                            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_ASSIGN );

      // rollback of a pending removal
      oFromState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      oToState = makeState(  "rollback",
                             kfAssigned);
      oToState.setIsRallback( true );

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_ASSIGN );

      // action 5: pending removal
      oFromState = makeState(
            "assigned_auto",
            kfAssigned);

      // The item stays assigned while its removal is pending; ACTION_TYPE_APPROVE then gives
      // removed_approved, and ACTION_TYPE_REJECT gives assigned_final.
      oToState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_REMOVE );

      oFromState = makeState(
            "assigned_manual",
            kfAssigned);

      oToState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_REMOVE );

      oFromState = makeState(
            "assigned_approved",
            kfAssigned);

      oToState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_REMOVE );


      oFromState = makeState(
            "assigned_final",
            kfAssigned);

      oToState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_REMOVE );

      // rollback of a pending assignment
      oFromState = makeState(
         "pending_assign",
         !kfAssigned);

      oToState = makeState(  "rollback",
                             !kfAssigned);
      oToState.setIsRallback( true );

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_PENDING_REMOVE );
   }

   /**
    * Fills ACTION_TYPE_AUTO_ON_TARGET, ACTION_TYPE_AUTO_CANDIDATE and ACTION_TYPE_AUTO_REMOVE. For
    * the on-target and remove actions, the result depends on how the item reached its status.
    * Empty, pending and auto statuses change at once, while manual or approved ones only move to a
    * pending status. Candidate actions send every listed status to pending_assign.
    */
   private void loadAutoStates(){

      IAssignState oFromState = null;
      IAssignState oToState = null;
      boolean kfAssigned = true;

      // action 6: automatic assignment
      oFromState = makeState(  "",
                               !kfAssigned );
      oToState = makeState(    "assigned_auto",
                               kfAssigned );

      addTransition(       oFromState,  oToState,
                           IAssignAction.ACTION_TYPE_AUTO_ON_TARGET);

      oFromState = makeState(  "pending_assign",
                               !kfAssigned );
      oToState = makeState(    "assigned_auto",
                               kfAssigned );

      addTransition(       oFromState,  oToState,
                           IAssignAction.ACTION_TYPE_AUTO_ON_TARGET );

      oFromState = makeState(  "removed_auto",
                               !kfAssigned );
      oToState = makeState(    "assigned_auto",
                               kfAssigned );

      addTransition(       oFromState,  oToState,
                           IAssignAction.ACTION_TYPE_AUTO_ON_TARGET );


      oFromState = makeState(  "removed_approved",
                               !kfAssigned );
      // An item removed manually or by approval is not reassigned at once but sent to
      // pending_assign; removed_final has no entry, so it gives an invalid result for this action.
      oToState = makeState(    "pending_assign",
                               !kfAssigned );

      addTransition(       oFromState,  oToState,
                           IAssignAction.ACTION_TYPE_AUTO_ON_TARGET );


      oFromState = makeState(  "removed_manual",
                               !kfAssigned );

      oToState = makeState(    "pending_assign",
                               !kfAssigned );

      addTransition(       oFromState,  oToState,
                           IAssignAction.ACTION_TYPE_AUTO_ON_TARGET );


      // rollback of a pending removal
      oFromState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      oToState = makeState(
            "rollback",
            kfAssigned);
      oToState.setIsRallback( true );

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_ON_TARGET );

      // action 7: automatic pending assignment
      oFromState = makeState(
            "",
            !kfAssigned);

      oToState = makeState(
            "pending_assign",
            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_CANDIDATE );

      oFromState = makeState(
            "assigned_auto",
            kfAssigned);

      // A candidate currently in assigned_auto drops to pending_assign and becomes unassigned, so
      // it needs another transition to be assigned again.
      oToState = makeState(
            "pending_assign",
            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_CANDIDATE );
     oFromState = makeState(
            "removed_manual",
            !kfAssigned);

      oToState = makeState(
            "pending_assign",
            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_CANDIDATE );


      oFromState = makeState(
            "removed_approved",
            !kfAssigned);

      oToState = makeState(
            "pending_assign",
            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_CANDIDATE );

      oFromState = makeState(
            "removed_auto",
            !kfAssigned);

      oToState = makeState(
            "pending_assign",
            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_CANDIDATE );

      // rollback of a pending removal
      oFromState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      oToState = makeState(
            "rollback",
            kfAssigned);
      oToState.setIsRallback( true );

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_CANDIDATE );

      // action 8: automatic removal
      oFromState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      // Automatic removal completes at once for a pending removal or an assigned_auto item, and
      // both end as unassigned removed_auto.
      oToState = makeState(
            "removed_auto",
            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_REMOVE );

      oFromState = makeState(
            "assigned_manual",
            kfAssigned);

      // Manually assigned and approved items only reach assigned_pending_remove by automatic
      // removal; assigned_final has no entry and gives an invalid result.
      oToState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_REMOVE );


      oFromState = makeState(
            "assigned_auto",
            kfAssigned);

      oToState = makeState(
            "removed_auto",
            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_REMOVE );


      oFromState = makeState(
            "assigned_approved",
            kfAssigned);

      oToState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_REMOVE );

     // rollback of a pending assignment
     oFromState = makeState(
            "pending_assign",
            !kfAssigned);

      oToState = makeState(
            "rollback",
            !kfAssigned);
      oToState.setIsRallback( true );

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_AUTO_REMOVE );
   }


  /**
   * Fills ACTION_TYPE_APPROVE and ACTION_TYPE_REJECT, each with only the two pending statuses.
   * Approval carries out the pending change: pending_assign becomes assigned_approved, and
   * assigned_pending_remove becomes removed_approved. Rejection reverses it, giving removed_final
   * or assigned_final. Any other status gives an invalid result for these actions.
   */
  private void loadApprovalCycleStates(){

      IAssignState oFromState = null;
      IAssignState oToState = null;
      boolean kfAssigned = true;

      // action 9: approved version of the approval cycle
      oFromState = makeState(
            "pending_assign",
            !kfAssigned);

      oToState = makeState(
            "assigned_approved",
            kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_APPROVE );


      oFromState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      oToState = makeState(
            "removed_approved",
            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_APPROVE );

     // action 10: final version of the approval cycle
      oFromState = makeState(
            "pending_assign",
            !kfAssigned);
      oToState = makeState(
            "removed_final",
            !kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_REJECT );

      oFromState = makeState(
            "assigned_pending_remove",
            kfAssigned);

      oToState = makeState(
            "assigned_final",
            kfAssigned);

      addTransition( oFromState,  oToState,
                     IAssignAction.ACTION_TYPE_REJECT );

  }


    /**
     * Each loader uses its own action type constants; all four must run before calculate, which is
     * why the constructor calls this method.
     */
    private void loadStates()
    {
      loadDirectStates();
      loadPendingStates();
      loadAutoStates();
      loadApprovalCycleStates();
    }

    /**
     * Wraps the two states in an AssignTransition and stores it, keyed by the from-state status,
     * in the action's table, which is created on first use. The transition's own action type and
     * name stay at their defaults.
     */
    private void addTransition(IAssignState oFromState, IAssignState oToState, int iActionType)
    {
      IAssignTransition    oTransition = null;

      oTransition = new AssignTransition( oFromState, oToState );

      // put to state entry to its correspondent transition table
      Hashtable oStateTable = getStateTable( iActionType, true );

      // add state transition to the correct hash
      oStateTable.put( oTransition.getFromState().getStatus(), oTransition );
    }

    /**
     * Each call returns a new AssignState, so no two transitions share a state object even when
     * their statuses match; the AssignState constructor derives the rollback flag from the status.
     */
    private IAssignState makeState(String strStatus, boolean fIsAssigned) {
        // create a state
        //--------------------------------
        return new AssignState(strStatus, fIsAssigned);
    }

    // note: it would return null if does not find the matched table
    //       accroding to available action type.
    private Hashtable getStateTable(int iActionType, boolean fCreate) {
        // With fCreate true, a missing table is created with STATE_TABLE_SIZE capacity and stored,
        // so later calls reuse it; with fCreate false the caller gets null. Example: the first
        // APPROVE transition creates its table, and the second reuses it.
        Integer oType = new Integer( iActionType );
        Hashtable oStateTable = (Hashtable) mActionTable.get(oType);
        if ( oStateTable == null && fCreate) {
            oStateTable = new Hashtable(STATE_TABLE_SIZE);
            mActionTable.put(oType, oStateTable);
        }

        return oStateTable;
    }

    /**
     * Maps each Integer action type to a Hashtable from status string to IAssignTransition. Field
     * initializers run before the constructor body, so this map exists when loadStates fills it
     * even though it is declared last.
     */
    private Hashtable mActionTable = new Hashtable(ACTION_TABLE_SIZE);

}
