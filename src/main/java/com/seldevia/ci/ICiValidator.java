package com.seldevia.ci;

import com.seldevia.fc.common.DfException;

/**
 * A validator of a CI object: checks it and collects the validation errors.
 */
public interface ICiValidator
{
    /**
     * Checks the object and adds the errors found to the error lists.
     *
     * @return true when the object is valid.
     */
    public boolean checkIsValid() throws DfException;

    /**
     * @return the validation error codes; an empty array when there is none.
     */
    public int[] getValidationErrorCodes();

    /**
     * @return the validation error descriptions, in the order of the codes.
     */
    public String[] getValidationErrorDescriptions();
}
