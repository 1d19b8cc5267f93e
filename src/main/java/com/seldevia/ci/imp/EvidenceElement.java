/*
 * Represents one evidence entry (type, value, confidence and keyword options) and converts it to
 * and from a "##"-separated attribute string. parseEvidence splits such a string into value,
 * confidence, set index and options. It builds an element and appends it to the matching
 * EvidenceSet in a caller's vector, creating empty sets as needed. getAsString produces the same
 * layout from an element. Options are held as two keyword flags plus a ";"-joined string of other
 * options, all maintained by parseOptions.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.IEvidenceElement;
import com.seldevia.ci.IEvidenceSet;
import com.seldevia.ci.util.LogUtil;

import java.util.StringTokenizer;
import java.util.Vector;

public class EvidenceElement implements IEvidenceElement
{

  public static final int EV_FIELD_LENGTH   = 255;
  public static final String ATTR_TOKEN_SEPARATORS = "##";
  public static final String DATA_SEPARATOR_W_SPACE = " ## ";

  public static final String TOKEN_DELIMITERS = " ;";


  public EvidenceElement()
  {
    // Nothing to do.
  }


  public EvidenceElement(String strType, String strValue, String strConfidence)
  {
    mstrType       = strType;
    mstrValue      = strValue;
    mstrConfidence = strConfidence;
  }


  //--------------------------------------------------------------------------
  //
  // IEvidenceElement implementation.
  //
  //--------------------------------------------------------------------------


  public String getType()
  {
    return mstrType;
  }


  public void setType(String str)
  {
    mstrType = str;
  }


  public String getValue()
  {
    return mstrValue;
  }


  public void setValue(String str)
  {
    mstrValue = str;
  }


  public String getConfidence()
  {
    return mstrConfidence;
  }


  public void setConfidence(String str)
  {
    mstrConfidence = str;
  }


  public String getCustomOptions()
  {
    return mstrCustomOptions;
  }


  public void setCustomOptions(String str)
  {
    // A non-null string goes through parseOptions in custom-only mode, so "nostem" and "random"
    // are dropped without touching the keyword flags; null resets to "" so getAsString never meets
    // a null option string.
    if (null != str)
    {
      parseOptions(str, true);
    }
    else
    {
      mstrCustomOptions = "";
    }
  }


  public boolean isKeywordStemmed()
  {
    return mfKeywordStemmed;
  }


  public void setKeywordStemmed(boolean fValue)
  {
    mfKeywordStemmed = fValue;
  }


  public boolean isKeywordPhraseOrderExact()
  {
    return mfKeywordPhraseOrderExact;
  }


  public void setKeywordPhraseOrderExact(boolean fValue)
  {
    mfKeywordPhraseOrderExact = fValue;
  }


  //--------------------------------------------------------------------------
  //
  // Help methods.
  //
  //--------------------------------------------------------------------------


  /**
   * Creates the attribute string for this evidence element.
   * The string is of the form:
   *     value ## confidence ## setIndex [## options]
   * The confidence defaults to "high" when it is empty.
   *
   * @param iEvidenceSetIndex the index of the evidence set
   * @return the evidence attribute string
   */
  public String getAsString(int iEvidenceSetIndex)
  {
    StringBuffer strBuf = new StringBuffer(256);
    strBuf.append(mstrValue);
    strBuf.append(DATA_SEPARATOR_W_SPACE);

    // Null or empty confidence is written as "high"; the stored field is not changed.
    if ((null == mstrConfidence) || (mstrConfidence.length() == 0))
    {
      strBuf.append("high");
    }
    else
    {
      strBuf.append(mstrConfidence);
    }

    strBuf.append(DATA_SEPARATOR_W_SPACE);
    strBuf.append(iEvidenceSetIndex);

    // The options token is written only when some option differs from the default: value "tax",
    // confidence "", index 2, stemming off, exact order on and no custom options give "tax ## high
    // ## 2 ## nostem", while both flags off with custom "a;b" give "tax ## high ## 2 ##
    // nostem;random;a;b". The flag decides whether a ";" is needed before the next option.
    boolean fOptionsModified = false;

    // if any options are set create options token
    if (!mfKeywordStemmed || !mfKeywordPhraseOrderExact ||
        (mstrCustomOptions.length() > 0))
    {
      strBuf.append(DATA_SEPARATOR_W_SPACE);

      // If keyword stemming is disabled,
      // set as options 'nostem.'
      if (!mfKeywordStemmed)
      {
        strBuf.append("nostem");
        fOptionsModified = true;
      }

      // If keyword phrase does not require exact ordering of keyword terms,
      // set as options 'random.'
      if (!mfKeywordPhraseOrderExact)
      {
        if (fOptionsModified)
        {
          strBuf.append(";");
        }
        strBuf.append("random");
        fOptionsModified = true;
      }

      if (mstrCustomOptions.length() > 0)
      {
        if (fOptionsModified)
        {
          strBuf.append(";");
        }
        strBuf.append(mstrCustomOptions);
      }
    }

    return strBuf.toString();
  }


  public static void parseEvidence(String strEvidence, String strType,
                                   Vector oEvidenceSetVector)
  {
    String               strValue       = null;
    String               strConfidence  = null;
    String               strSet         = null;
    String               strOptions     = null;
    IEvidenceSet         oEvidenceSet;

    // define temp variables to use in loop below
    int iSetIndex = 0;
    int iPos1     = 0;

    // loop to extract 4 tokens
    for (int i = 0; i < 4; i++)
    {
      // Up to four tokens are cut at each "##"; a token with no following separator takes the rest
      // of the string, while text after a fourth "##" is ignored. Tokens are trimmed, so "tax ##
      // medium ## 1 ## nostem;foo" gives value "tax", confidence "medium", set "1" and options
      // "nostem;foo".
      int iPos2        = strEvidence.indexOf(ATTR_TOKEN_SEPARATORS, iPos1);
      boolean fLastTok = (iPos2 == -1);
      String strToken  = null;

      if (fLastTok)
      {
        // Last token -- no need to delimit.
        strToken = strEvidence.substring(iPos1);
      }
      else
      {
        strToken = strEvidence.substring(iPos1, iPos2);
        iPos1    = iPos2 + ATTR_TOKEN_SEPARATORS.length();
      }

      switch (i)
      {
        case 0:
          strValue = strToken.trim();
          break;

        case 1:
          strConfidence = strToken.trim();
          break;

        case 2:
          strSet = strToken.trim();
          break;

        case 3:
          strOptions = strToken.trim();
          break;
      }

      if (fLastTok)
        break;
    }

    // Only confidence or set can still be null here, since the first pass always sets the value; a
    // string with fewer than two "##" is logged and nothing is added.
    if ((null == strValue) ||
        (null == strConfidence) ||
        (null == strSet))
    {
      // Invalid evidence string.
      IEvidenceElement oEvidenceElement = new EvidenceElement();
      LogUtil.error(oEvidenceElement,
                    "CI.Error.InvalidAttributeValue",
                    new String[] { strEvidence },
                    null);
      return;
    }

    // A non-numeric set token throws NumberFormatException out of this method.
    iSetIndex = Integer.parseInt(strSet);

    if (null == strOptions)
    {
      strOptions = "";
    }

    // Add evidence element to evidence set.
    oEvidenceSet = null;
    // The vector is padded with default EvidenceSet objects until the index exists; index 2 on an
    // empty vector adds three sets, and the element goes to the last one.
    while (iSetIndex >= oEvidenceSetVector.size())
    {
      oEvidenceSet = new EvidenceSet();
      oEvidenceSetVector.add(oEvidenceSet);
    }
    oEvidenceSet =
        (IEvidenceSet) oEvidenceSetVector.elementAt(iSetIndex);
    IEvidenceElement oElement = new EvidenceElement(strType,
                                                      strValue,
                                                      strConfidence);
    ((EvidenceElement)oElement).parseOptions(strOptions, false);
    // The element is appended to the set's own evidence vector.
    oEvidenceSet.getEvidence().add(oElement);
  }


  private void parseOptions(String strOptions, boolean fCustomOnly)
  {
    // In full mode both keyword flags start from true, so only "nostem" or "random" in this string
    // turns them off; custom-only mode leaves them as they were.
    if (!fCustomOnly)
    {
      mfKeywordStemmed = true;
      mfKeywordPhraseOrderExact = true;
    }
    mstrCustomOptions = "";

    StringBuffer oBuffer = new StringBuffer(EV_FIELD_LENGTH);

    // Options are lowercased and split on spaces and ";", so "NoStem; Foo  bar" in full mode gives
    // stemming off and custom options "foo;bar".
    StringTokenizer oParser = new StringTokenizer(strOptions.toLowerCase(),
                                                  TOKEN_DELIMITERS);
    while (oParser.hasMoreTokens())
    {
      String strToken = oParser.nextToken().trim();

      if (strToken.equals("nostem"))
      {
        if (!fCustomOnly)
        {
          mfKeywordStemmed = false;
        }
      }
      else if (strToken.equals("random"))
      {
        if (!fCustomOnly)
        {
          mfKeywordPhraseOrderExact = false;
        }
      }
      else
      {
        if (oBuffer.length() > 0)
        {
          oBuffer.append(";");
        }
        oBuffer.append(strToken);
      }
    }

    // mstrCustomOptions stays "" when no other option was found, so it is never null after this
    // call.
    if (oBuffer.length() > 0)
    {
      mstrCustomOptions = oBuffer.toString();
    }
  }


  //--------------------------------------------------------------------------
  //
  // Attributes.
  //
  //--------------------------------------------------------------------------


  private String mstrType                   = "";
  private String mstrValue                  = "";
  private String mstrConfidence             = "";
  private String mstrCustomOptions          = "";
  private boolean mfKeywordStemmed          = true;
  private boolean mfKeywordPhraseOrderExact = true;


} /* class EvidenceElement */
