/*
 * Describes one assignment state: a status string, whether the item is assigned, and a rollback
 * flag. The constructor and setStatus derive that flag from whether the status is exactly
 * "rollback".
 */
package com.seldevia.ci.imp.helper;

public class AssignState implements IAssignState
{
    //---------------------------------------------------------------------------
    //
    //  Private Members
    //
    //---------------------------------------------------------------------------

    private String mstrStatus = "";
    private boolean mfIsAssigned = false;
    /**
     * Kept in step with the status by the constructor and setStatus, but setIsRallback can set it
     * apart from the status until the next setStatus call.
     */
    private boolean mfIsRallback = false;


    //---------------------------------------------------------------------------
    //
    //  Constructors and Initiailizers
    //
    //---------------------------------------------------------------------------

    public AssignState(String pstrStatus, boolean pfIsAssigned)
    {
        mstrStatus = pstrStatus;
        // Calling equals on the literal means a null status gives false here instead of throwing.
        mfIsRallback = "rollback".equals(pstrStatus);
        mfIsAssigned = pfIsAssigned;
    }


    //---------------------------------------------------------------------------
    //
    //  IAssignState Interface
    //
    //---------------------------------------------------------------------------

    public String getStatus()
    {
        return mstrStatus;
    }

    public void setStatus(String pstrStatus)
    {
        mstrStatus = pstrStatus;

        // Unlike the constructor, this throws NullPointerException for a null status, and it
        // overwrites any value set earlier through setIsRallback.
        if (mstrStatus.equals("rollback"))
            setIsRallback(true);
        else
            setIsRallback(false);
    }

    public boolean getIsAssigned()
    {
        return mfIsAssigned;
    }

    public void setIsAssigned(boolean pfIsAssigned)
    {
        mfIsAssigned = pfIsAssigned;
    }

    public boolean getIsRallback()
    {
        return mfIsRallback;
    }

    public void setIsRallback(boolean pfIsRollback)
    {
        mfIsRallback = pfIsRollback;
    }
}
