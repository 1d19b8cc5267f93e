/*
 * Requests classification of one document, optionally within a document set, and then exposes the
 * returned result to the caller. On the processing side, process hands the command to
 * CommandProcessor.classifyDocument, which returns a DocumentClassificationResult. Back on the
 * sending side, processResponse stores that result, and every result getter reads through it, so
 * none of them may be called before processResponse. Only docId and docSetId cross the wire; the
 * result field stays local.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.service.command.ClassifyDocumentCommand;
import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;

public class ClassifyDocumentCommandImpl extends ExecutableCommand
        implements ClassifyDocumentCommand
{
    private final String m_docId;
    private final String m_docSetId; // can be null
    private DocumentClassificationResult m_classificationResult;

    public ClassifyDocumentCommandImpl(String docId, String docSetId)
    {
        assert docId != null;
        m_docId = docId;
        m_docSetId = docSetId;   
        m_classificationResult = null; // result is initialized after calling processResponse()
    }

    public String getDocId()
    {
        return m_docId;
    }

    public String getDocSetId()
    {
        return m_docSetId;
    }

    /**
     * Overrides the false default in ExecutableCommand, marking this as a command whose response
     * carries data rather than a bare acknowledgement.
     */
    public boolean isResultReturned()
    {
        return true;
    }

    /**
     * Unlike the clear and delete commands, this returns the processor's result so it can travel
     * back as the response.
     */
    public ResponseCommand process(CommandProcessor commandProcessor)
    {
        return commandProcessor.classifyDocument(this);
    }

    public void processResponse(ResponseCommand responseCommand) throws ClassCastException
    {
        // Store the result in a field of the expected type so that class cast exceptions are thrown
        // if the arrived command type does not match the expected response type for this command
        m_classificationResult = (DocumentClassificationResult) responseCommand;
    }

    public String toString()
    {
        return "Classify document" + " (docId=" + m_docId + ", docSetId=" + m_docSetId + ")";
    }

    /**
     * Throws NullPointerException if processResponse has not run yet, as does each getter below
     * that reads m_classificationResult.
     */
    public boolean hasProcessingError()
    {
        return m_classificationResult.hasProcessingError();
    }

    public Exception getProcessingException()
    {
        return m_classificationResult.getProcessingException();
    }

    /**
     * Assignment indexes for the getters below run from 0 to this count minus 1; any other index
     * makes List.get throw IndexOutOfBoundsException.
     */
    public int getAssignmentCount()
    {
        return m_classificationResult.getCategoryAssignments().size();
    }

    public String getCategoryName(int assignmentIndex)
    {
        return m_classificationResult.getCategoryAssignments().get(assignmentIndex).getName();
    }

    public String getCategoryId(int assignmentIndex)
    {
        return m_classificationResult.getCategoryAssignments().get(assignmentIndex).getId();
    }

    public int getAssignmentConfidence(int assignmentIndex)
    {
        return m_classificationResult.getCategoryAssignments().get(assignmentIndex).getAssignmentConfidence();
    }

    public AssignmentStrength getAssignmentStrength(int assignmentIndex)
    {
        return m_classificationResult.getCategoryAssignments().get(assignmentIndex).getAssignmentStrength();
    }

    public String getTargetAttribute(int assignmentIndex)
    {
        return m_classificationResult.getCategoryAssignments().get(assignmentIndex).getTargetAttribute();
    }

    /**
     * Properties are optional in the result; when none were set the map is null and this call
     * throws NullPointerException.
     */
    public Iterator<String> getPropertyNames()
    {
        return m_classificationResult.getProperties().keySet().iterator();
    }

    public String getPropertyValue(String propertyName)
    {
        return m_classificationResult.getProperties().get(propertyName);
    }

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper()
    {
        return new InternalSerializationWrapper(this);
    }

    private static class InternalSerializationWrapper extends CommandSerializationWrapper<ClassifyDocumentCommandImpl>
    {
        private InternalSerializationWrapper(ClassifyDocumentCommandImpl command)
        {
            super(command);
        }

        protected void writeCommand(ClassifyDocumentCommandImpl command, ObjectOutputStream out) throws IOException
        {
            // The layout is docId as UTF, then a presence flag, then docSetId only when the flag
            // is true, and readCommand must read in exactly this order. For example, docId "d1"
            // with no set writes "d1" followed by false and nothing more.
            out.writeUTF(command.m_docId);
            boolean hasDocSetId = (command.m_docSetId != null);
            out.writeBoolean(hasDocSetId);
            if (hasDocSetId)
            {
                out.writeUTF(command.m_docSetId);
            }
        }

        protected ClassifyDocumentCommandImpl readCommand(int commandVersion, ObjectInputStream in)
                throws IOException
        {
            final String docId = in.readUTF();
            final boolean hasDocSetId = in.readBoolean();
            final String docSetId = (hasDocSetId ? in.readUTF() : null);
            return new ClassifyDocumentCommandImpl(docId, docSetId);
        }
    }
}
