/*
 * Serializable cursor sequence of links: first restarts, next advances, count totals.
 */
package com.seldevia.cps.defs;

public interface IDocumentLinks extends java.io.Serializable {

    public IDocumentLink first();

    public IDocumentLink next();

    public int count();
}
