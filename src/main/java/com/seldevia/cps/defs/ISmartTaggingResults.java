/*
 * Serializable tagging result pairing a property sequence with a link sequence.
 */
package com.seldevia.cps.defs;

public interface ISmartTaggingResults extends java.io.Serializable {

    public IDocumentProperties properties();

    public IDocumentLinks links();
}
