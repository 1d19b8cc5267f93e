/*
 * Holds one immutable category assignment from a classification: category name and id, confidence,
 * strength and target attribute. It is Serializable because DocumentClassificationResult writes
 * its whole list of these with writeObject. The values are read back through
 * ClassifyDocumentCommandImpl's index-based getters.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.service.command.ClassifyDocumentCommand;

import java.io.Serializable;

class CategoryAssignmentResult
        implements Serializable
{
    private final String m_name;
    private final String m_id;
    private final int m_assignmentConfidence;
    private final ClassifyDocumentCommand.AssignmentStrength m_assignmentStrength;
    private final String m_targetAttribute;

    /**
     * Every argument except the confidence must be non-null; the confidence is stored as given,
     * with no range check.
     */
    CategoryAssignmentResult(String name, String id, int assignmentConfidence, ClassifyDocumentCommand.AssignmentStrength assignmentStrength, String targetAttribute)
    {
        assert name != null;
        assert id != null;
        assert assignmentStrength != null;
        assert targetAttribute != null;
        m_name = name;
        m_id = id;
        m_assignmentConfidence = assignmentConfidence;
        m_assignmentStrength = assignmentStrength;
        m_targetAttribute = targetAttribute;
    }

    public String getName()
    {
        return m_name;
    }

    public String getId()
    {
        return m_id;
    }

    public int getAssignmentConfidence()
    {
        return m_assignmentConfidence;
    }

    public ClassifyDocumentCommand.AssignmentStrength getAssignmentStrength()
    {
        return m_assignmentStrength;
    }

    public String getTargetAttribute()
    {
        return m_targetAttribute;
    }
}
