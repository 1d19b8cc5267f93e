package com.seldevia.ci;

import java.util.Vector;

/**
 * A set of evidence elements of a category definition.
 */
public interface IEvidenceSet
{
    /**
     * @return the Vector of IEvidenceElement objects of this set.
     */
    public Vector getEvidence();

    /**
     * Takes a Vector of IEvidenceElement objects, as getEvidence returns.
     */
    public void setEvidence( Vector oEvidence );

    public String getType();

    public void setType( String strType );

    public String getSource();

    public void setSource( String strSource );

    /** Returns a new, empty evidence element. */
    public IEvidenceElement newEvidenceElement();

    public void add( IEvidenceElement oElement );

    public void removeAll();
}
