package com.seldevia.ci;

/**
 * One piece of evidence of a category: a keyword or a category, with its
 * confidence and keyword options.
 */
public interface IEvidenceElement
{
    /**
     * The type is a plain string, a keyword or a category per the interface comment.
     */
    public String getType();

    public void setType( String strType );

    public String getValue();

    public void setValue( String strValue );

    /**
     * Confidence is held as a String, not a number.
     */
    public String getConfidence();

    public void setConfidence( String strConfidence );

    public String getCustomOptions();

    public void setCustomOptions( String strOptions );

    public boolean isKeywordStemmed();

    public void setKeywordStemmed( boolean fValue );

    public boolean isKeywordPhraseOrderExact();

    public void setKeywordPhraseOrderExact( boolean fValue );
}
