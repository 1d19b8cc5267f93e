/*
 * Holds qualifiers in a Vector with a type and source that default to "docbase" and "cis".
 * Qualifiers are stored without checks and validated only when read back through getQualifiers.
 */
package com.seldevia.ci.imp;

import com.seldevia.ci.IQualifier;
import com.seldevia.ci.IQualifierSet;
import com.seldevia.ci.QualifierException;

import java.util.Vector;

/**
 * @see com.seldevia.ci.IQualifierSet
 */
public class QualifierSet implements IQualifierSet {
    private Vector m_qualifiers = new Vector();

    private String m_type;

    private String m_source;

    public QualifierSet() {
        this("docbase", "cis");
    }

    public QualifierSet(String strType, String strSource) {
        m_type = strType;
        m_source = strSource;
    }

    public Vector getQualifiers() throws QualifierException {
        // Every element is cast to IQualifier and checked; the first invalid one aborts with a
        // QualifierException naming its tag and operation, and nothing is returned.
        for (Object q : m_qualifiers) {
            IQualifier qualifier = (IQualifier)q;
            if (!qualifier.isValid()) {
                throw new QualifierException("Invalid qualifier for tag " + qualifier.getTag()
                                             + " (operation "
                                             + qualifier.getOperation() + ")");
            }
        }

        // The list itself is returned, so callers can change this set's contents through it.
        return m_qualifiers;
    }

    public void setQualifiers(Vector oQualifiers) {
        // The given Vector is kept by reference, not copied.
        m_qualifiers = oQualifiers;
    }

    public void addQualifier(IQualifier oQualifier) {
        m_qualifiers.addElement(oQualifier);
    }

    public void removeAllQualifiers() {
        m_qualifiers.clear();
    }

    public IQualifier newQualifier() {
        return new Qualifier();
    }

    public String getType() {
        return m_type;
    }

    public void setType(String str) {
        m_type = str;
    }

    public String getSource() {
        return m_source;
    }

    public void setSource(String str) {
        m_source = str;
    }
}
