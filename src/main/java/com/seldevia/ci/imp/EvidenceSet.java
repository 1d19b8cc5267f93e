/*
 * Groups evidence elements in a Vector together with a definition type and source, which default
 * to "concept_def" and "cis". EvidenceElement.parseEvidence creates sets with these defaults and
 * appends to the vector returned by getEvidence.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.IEvidenceElement;
import com.seldevia.ci.IEvidenceSet;

import java.util.Vector;

public class EvidenceSet implements IEvidenceSet
{
  /**
   * Constructor.
   */
  public EvidenceSet()
  {
    this("concept_def", "cis");
  }


  /**
   * Constructor.
   *
   * @param strType evidence definition type
   * @param strSource source of this definition
   */
  public EvidenceSet(String strType, String strSource)
  {
    mstrType   = strType;
    mstrSource = strSource;
  }


  //--------------------------------------------------------------------------
  //
  // IEvidenceSet implementation.
  //
  //--------------------------------------------------------------------------


  public Vector getEvidence()
  {
    // The returned Vector is the set's own list, so changes made through it change this set.
    return mEvidence;
  }


  public void setEvidence(Vector oEvidence)
  {
    // Stores the given Vector itself; later changes by the caller show up in this set.
    mEvidence = oEvidence;
  }


  public String getType()
  {
    return mstrType;
  }


  public void setType(String str)
  {
    mstrType = str;
  }


  public String getSource()
  {
    return mstrSource;
  }


  public void setSource(String str)
  {
    mstrSource = str;
  }


  public IEvidenceElement newEvidenceElement()
  {
    // The new element is not added; pass it to add() to keep it.
    return new EvidenceElement();
  }


  public void add(IEvidenceElement oElement)
  {
    mEvidence.add(oElement);
  }


  public void removeAll()
  {
    mEvidence.clear();
  }


  //--------------------------------------------------------------------------
  //
  // Attributes.
  //
  //--------------------------------------------------------------------------


  private Vector mEvidence = new Vector();
  private String mstrType   = "concept_def";
  private String mstrSource = "cis";
}
