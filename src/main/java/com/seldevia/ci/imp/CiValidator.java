/*
 * Base class for validators of one category object: subclasses implement checkIsValid and record
 * each problem through addValidationError, and callers read the results back as two parallel
 * arrays. The code list and the description list grow together, so index i of both arrays
 * describes the same error.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ICategory;
import com.seldevia.ci.ICiValidator;
import com.seldevia.fc.common.DfException;

import java.util.Vector;

public abstract class CiValidator
    implements ICiValidator
{
    public
    CiValidator(
        ICategory mObj
    )
    {
        this.mObj = mObj;
    }

    public
    int[]
    getValidationErrorCodes()
    {
        // Copies the boxed codes into a new int array; an empty list gives a zero-length array,
        // not null.
        int iCount = mValidErrorCodeList.size();
        int oCodes[] = new int[iCount];
        for (int i = 0; i < iCount; i++)
        {
            oCodes[i] = ((Integer)(mValidErrorCodeList.elementAt(i))).intValue();
        }

        return oCodes;
    }

    public
    String[]
    getValidationErrorDescriptions()
    {
        int iCount = mValidErrorDescrList.size();
        String[] oDescr = new String[iCount];
        for (int i = 0; i < iCount; i++)
        {
            oDescr[i] = (String)(mValidErrorDescrList.elementAt(i));
        }

        return oDescr;
    }

    /**
     * Check the object for validity and add the errors found to the error
     * codes and descriptions. The lists accumulate: they are not cleared first.
     */
    public abstract
    boolean
    checkIsValid() throws DfException;

    protected
    void
    addValidationError(
        int iCode,
        String strError
    )
    {
        // Both vectors are appended in the same call, which keeps them the same length and
        // index-aligned for the two getters.
        mValidErrorCodeList.addElement(Integer.valueOf(iCode));
        mValidErrorDescrList.addElement(strError);
    }

    ////////////////////////
    // PROTECTED METHODS
    ///////////////////////
    protected final
    ICategory
    getObject()
    {
        return this.mObj;    
    }

    ////////////////////////
    // PRIVATE DATA
    ///////////////////////
    private Vector mValidErrorCodeList = new Vector(20);
    private Vector mValidErrorDescrList = new Vector(20);
    private ICategory mObj = null;
}
