/*
 * Serializable cursor sequence of properties: first restarts, next advances, count totals.
 */
package com.seldevia.cps.defs;

public interface IDocumentProperties extends java.io.Serializable {

    public IDocumentProperty first();

    public IDocumentProperty next();

    public int count();
}
