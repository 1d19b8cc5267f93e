package com.seldevia.ci.imp;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICiValidator;
import com.seldevia.fc.common.DfException;

import java.util.Vector;

public abstract class CiValidator implements ICiValidator 
{
  // validation error codes and descriptions
  private Vector mValidErrorCodeList = new Vector(20);
  /**
   * Both lists are filled together in addValidationError, so index i of the codes always matches
   * index i of the descriptions.
   */
  private Vector mValidErrorDescrList = new Vector(20);
  private ICategory mObj = null;

  public CiValidator(ICategory obj) 
  {
    mObj = obj;
  }

  /**
   * Gets the validation error codes. An empty
   * array indicates no errors.
   *
   */
  public int[] getValidationErrorCodes()
  {
    // Each call builds a new array. Zero entries means no error has been recorded.
    int size = mValidErrorCodeList.size();

    int[] codes = new int[size];
    for (int i=0; i<size; i++) 
    {
      codes[i] = ((Integer)mValidErrorCodeList.elementAt(i)).intValue();
    }
    return codes;
  }

  /** 
   * Gets the validation error descriptions. An empty
   * array indicates no errors. Typically this is called after
   * a call to getValidationErrorCodes()
   *
   */
  public String[] getValidationErrorDescriptions()
  {
    int size = mValidErrorDescrList.size();

    String[] descriptions = new String[size];
    for (int i=0; i<size; i++) 
    {
      descriptions[i] = (String) mValidErrorDescrList.elementAt(i);
    }
    return descriptions;
  }

  /**
   * Check the object for validity and add an error message to 
   * the error codes and descriptions if necessary. Note that this 
   * method is expected to add to the error 
   * lists and NOT clear them first! The total must accumulate.
   *
   */
  public abstract boolean checkIsValid() throws DfException;

  /**
   * Appends to both lists in one step. Nothing here ever clears them, so errors from repeated
   * checkIsValid calls accumulate.
   */
  protected void addValidationError(int errcode, String errdescription) 
  {
    mValidErrorCodeList.addElement(new Integer(errcode));
    mValidErrorDescrList.addElement(errdescription);
  }

  protected final ICategory getObject()
  {
    return mObj;
  }
}
