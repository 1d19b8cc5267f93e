/*
 * An assignment state: a status string, an assigned flag and a rollback flag, with predefined
 * status strings.
 */
package com.seldevia.ci.imp.helper;

public interface IAssignState
{
    public static final String     STATUS_NONE       = "";
    public static final String     STATUS_ANY        = "any";
    public static final String     STATUS_ROLLBACK   = "rollback";

    public String getStatus();
    public void setStatus(String status);

    public boolean getIsAssigned();
    public void setIsAssigned(boolean isAssigned);
    
    public boolean getIsRallback();
    public void setIsRallback(boolean isRallback);
}
