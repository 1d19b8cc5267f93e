/*
 * Serializable link result that exposes only a folder name.
 */
package com.seldevia.cps.defs;

public interface IDocumentLink extends java.io.Serializable {

    public String folderName();
}
