/*
 * Serializable value that holds one folder name. folderName returns the name as given to the
 * constructor, and toString shows it after the prefix "DocumentLink: ".
 */
package com.seldevia.cps.imp;

public class DocumentLink implements com.seldevia.cps.defs.IDocumentLink {

    /* ************************************************
     * member attributes
     * ************************************************/

    private String mstrFolder;


    /* ************************************************
     * constructors and initializers
     * ************************************************/

    public DocumentLink(String strFolder) {

        mstrFolder = strFolder;
    }


    /* ************************************************
     * public methods
     * ************************************************/

    public String folderName() {

        return mstrFolder;
    }

    public String toString() {

        com.seldevia.bi.util.core.RtiString str = new com.seldevia.bi.util.core.RtiString(1024);

        str.append("DocumentLink: ");
        str.append(mstrFolder);

        return str.toString();
    }
}
