/*
 * Growable list of properties with one shared iteration cursor, working the same way as
 * DocumentLinks. first resets the cursor to -1 and calls next. next pre-increments and returns the
 * element there, or null once past the end. count reports the size and does not depend on the
 * cursor.
 */
package com.seldevia.cps.imp;

public class DocumentProperties implements com.seldevia.cps.defs.IDocumentProperties {

    /* ************************************************
     * member attributes
     * ************************************************/

    private java.util.Vector  mElements = new java.util.Vector();
    /**
     * Starts before the first element so that next() reaches index 0.
     */
    private int               miCursor  = -1;


    /* ************************************************
     * public methods
     * ************************************************/

    public void add(com.seldevia.cps.defs.IDocumentProperty theProp) {

        // Null entries are stored as given and come back from next as null, which looks like the
        // end of the list.
        mElements.addElement(theProp);
    }

    public com.seldevia.cps.defs.IDocumentProperty first() {

        miCursor = -1;
        return next();
    }

    public com.seldevia.cps.defs.IDocumentProperty next() {

        // After the end is passed, the cursor keeps rising on each call. Example: with 1 property,
        // first() returns it and the next two calls both return null.
        ++miCursor;

        if (miCursor < mElements.size() ) {

            return (com.seldevia.cps.defs.IDocumentProperty)mElements.elementAt(miCursor);
        }

        return null;
    }

    public int count() {

        return mElements.size();
    }

    public String toString() {

        com.seldevia.bi.util.core.RtiString str = new com.seldevia.bi.util.core.RtiString(1024);
        String strLineFeed = System.getProperty("line.separator");

        str.append("DocumentProperties   " + mElements.size() + " elements: " );
        str.append(strLineFeed);

        for (int i=0; i<mElements.size(); i++) {

            str.append(mElements.elementAt(i).toString());
            str.append(strLineFeed);
        }

        return str.toString();
    }
}
