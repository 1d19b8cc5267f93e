package com.seldevia.ci;

/*
 * General interface for docset information.
 */
public interface IDocsetInfo
{
    /**
     * Only the name and the classic-assignment flag are exposed.
     */
    public String getName();
    public boolean isClassicAssignmentEnabled();

}
