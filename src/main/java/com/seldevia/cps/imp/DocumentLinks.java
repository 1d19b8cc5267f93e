/*
 * Growable list of links with one shared iteration cursor. add appends to the end. first resets
 * the cursor and delegates to next, which advances and returns the element at the cursor or null
 * past the end. Because the cursor is a single field, two interleaved walks over the same object
 * move each other's position.
 */
package com.seldevia.cps.imp;

public class DocumentLinks implements com.seldevia.cps.defs.IDocumentLinks {

    /* ************************************************
     * member attributes
     * ************************************************/

    private java.util.Vector  mElements = new java.util.Vector();
    /**
     * -1 means positioned before the first element, so the first next() returns index 0.
     */
    private int               miCursor  = -1;


    /* ************************************************
     * public methods
     * ************************************************/

    public void add(com.seldevia.cps.defs.IDocumentLink theLink) {

        // A null link is accepted, and next then returns null at that position, which looks the
        // same as reaching the end.
        mElements.addElement(theLink);
    }

    public com.seldevia.cps.defs.IDocumentLink first() {

        miCursor = -1;
        return next();
    }

    public com.seldevia.cps.defs.IDocumentLink next() {

        // The cursor keeps growing past the end, so each further next() still returns null until
        // first() resets it. Example: with 2 links, first() gives index 0, next() gives 1, and
        // next() gives null with the cursor at 2.
        ++miCursor;

        if (miCursor < mElements.size() ) {

            return (com.seldevia.cps.defs.IDocumentLink)mElements.elementAt(miCursor);
        }

        return null;
    }

    public int count() {

        return mElements.size();
    }

    public String toString() {

        com.seldevia.bi.util.core.RtiString str = new com.seldevia.bi.util.core.RtiString(1024);
        String strLineFeed = System.getProperty("line.separator");

        str.append("DocumentLinks   " + mElements.size() + " elements: " );
        str.append(strLineFeed);

        for (int i=0; i<mElements.size(); i++) {

            str.append(mElements.elementAt(i).toString());
            str.append(strLineFeed);
        }

        return str.toString();
    }
}
