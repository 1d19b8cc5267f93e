package com.seldevia.ci;

/**
 * This exception is thrown when a qualifier of a qualifier set is invalid.
 */
public class QualifierException
  extends Exception
{
    /**
     * Constructor
     *
     * @param strMessage Exception message
     */
    public QualifierException(String strMessage)
    {
        // Carries only a message. Category.setQualifiers rethrows it as a DfException with the
        // same text.
        super(strMessage);
    }
}
