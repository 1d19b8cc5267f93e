/*
 * Keeps supported languages and their translated names in a Hashtable for lookup, plus two
 * parallel Vectors that preserve insertion order for enumeration. addLanguageData is the only
 * writer and keeps all three in step, skipping a language already present. removeAllLanguageData
 * clears all three together.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.ILanguageInfo;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class LanguageInfo implements ILanguageInfo
{
  /**
   * Initial size of hashtable/vector containers.
   */
  private static final int MAP_SIZE = 5;


  /**
   * Constructor.
   */
  public LanguageInfo()
  {
    // Nothing to do.
  }


  public boolean isSupportedLanguage(String strLanguage)
  {
    return mLanguageMap.containsKey(strLanguage);
  }


  public String getTranslatedName(String strLanguage)
  {
    // Returns null for a language that was never added.
    return (String) mLanguageMap.get(strLanguage);
  }


  public Enumeration getSupportedLanguages()
  {
    return mLanguages.elements();
  }


  public Enumeration getTranslatedNames()
  {
    return mTranslatedNames.elements();
  }


  public void addLanguageData(String strLanguage, String strTranslatedName)
  {
    // A duplicate language is ignored, so the first translated name wins; Hashtable rejects null
    // keys and values with NullPointerException.
    if (mLanguageMap.get(strLanguage) != null)
    {
      return;
    }

    mLanguages.add(strLanguage);
    mTranslatedNames.add(strTranslatedName);
    mLanguageMap.put(strLanguage, strTranslatedName);
  }


  public void removeAllLanguageData()
  {
    mLanguages.clear();
    mTranslatedNames.clear();
    mLanguageMap.clear();
  }


  public void setLanguageData(Enumeration oLanguages,
                              Enumeration oTranslatedNames)
  {
    // Pairs are taken until either enumeration runs out, leaving extra elements of the longer one
    // unread; data is appended to what is already stored, not replacing it.
    while (oLanguages.hasMoreElements() && oTranslatedNames.hasMoreElements())
    {
      addLanguageData((String) oLanguages.nextElement(),
                      (String) oTranslatedNames.nextElement());
    }
  }


  //--------------------------------------------------------------------------
  //
  // Attributes.
  //
  //--------------------------------------------------------------------------


  private Hashtable mLanguageMap =
      new Hashtable(MAP_SIZE);
  private Vector mLanguages =
      new Vector(MAP_SIZE);
  private Vector mTranslatedNames =
      new Vector(MAP_SIZE);

} /* class LanguageInfo */
