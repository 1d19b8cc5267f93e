/*
 * Declares a qualifier's three parts as separately settable properties, with conversion to and
 * from one string and a check of validity.
 */
package com.seldevia.ci;

/**
 * A condition on a document attribute: [tag]#[operation]#[value].
 */
public interface IQualifier
{
    public String getTag();

    public void setTag( String strTag );

    public String getOperation();

    public void setOperation( String strOperation );

    public String getValue();

    public void setValue( String strValue );

    public boolean isValid();

    public void setFromString( String strQualifier );

    public String getAsString();
}
