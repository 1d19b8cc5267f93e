/*
 * Holds an assignment status string, whether the item counts as assigned, and a rollback flag. The
 * constructor and setStatus both derive the flag from the status, so "rollback" gives true and any
 * other status gives false. setIsRallback can still set the flag on its own.
 */
package com.seldevia.ci.imp.helper;

//////////////////////////////////////////////////////////////////////////////
//////////////////////  AssignState Class    //////////////////////////////////
//////////////////////////////////////////////////////////////////////////////
public class  AssignState implements IAssignState
{
   public AssignState( String strStatus, boolean fIsAssigned ) {
      mstrStatus = strStatus;
      // Calling equals on the literal lets a null status give false here instead of throwing.
      mfIsRallback = "rollback".equals( strStatus );
      mfIsAssigned = fIsAssigned;
   }

   public String getStatus() { return mstrStatus; }

   // the "rollback" status marks the state as a rollback
   public void  setStatus( String str )
   {
     mstrStatus = str;

     // Unlike the constructor, this calls equals on the new status, so str must not be null.
     if ( mstrStatus.equals( "rollback" ) )
        setIsRallback( true );
     else
        setIsRallback( false );
   }

   public boolean getIsAssigned() { return mfIsAssigned; }
   public void  setIsAssigned( boolean fIsSet ) { mfIsAssigned = fIsSet; }

   public boolean getIsRallback() { return mfIsRallback; }
   public void  setIsRallback( boolean fIsSet ) { mfIsRallback = fIsSet; }


   private String mstrStatus = "";
   private boolean mfIsAssigned = false;
   private boolean mfIsRallback = false;
}
