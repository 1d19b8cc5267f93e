package com.seldevia.ci;

import java.util.Enumeration;

/**
 * The languages of a category and its name translated in each.
 */
public interface ILanguageInfo
{
    public boolean isSupportedLanguage( String strLanguage );

    /**
     * Gives the category's name in one language.
     */
    public String getTranslatedName( String strLanguage );

    public Enumeration getSupportedLanguages();

    public Enumeration getTranslatedNames();

    /**
     * Each call pairs one language with its translated name.
     */
    public void addLanguageData( String strLanguage, String strTranslatedName );

    public void removeAllLanguageData();

    public void setLanguageData( Enumeration oLanguages, Enumeration oTranslatedNames );
}
