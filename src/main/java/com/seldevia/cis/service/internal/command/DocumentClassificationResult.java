/*
 * Carries the outcome of classifying a document back to the sender: an ordered list of category
 * assignments, an optional string property map and an optional exception. The processing side
 * builds it with the package constructor, which copies the original command's id. It then fills
 * the result through addCategoryAssignment, setProperties and setProcessingException.
 * ClassifyDocumentCommandImpl reads the result once processResponse has stored it. Serialization
 * writes the list whole, then presence flags for the map and the exception.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class DocumentClassificationResult extends ResponseCommand
{
    /**
     * Non-null after construction in the shown paths, since both constructors set it and the
     * serialized form writes it unconditionally.
     */
    private final List<CategoryAssignmentResult> m_categoryAssignmentResults;
    private Map<String, String> m_properties;
    private Exception m_processingException;

    DocumentClassificationResult(ExecutableCommand originalCommand)
    {
        this(new ArrayList<CategoryAssignmentResult>());
        setCommandId(originalCommand.getCommandId());
    }

    /**
     * Used when deserializing: the list read from the stream is adopted as it is, and the base
     * wrapper stamps the id on later.
     */
    private DocumentClassificationResult(List<CategoryAssignmentResult> categoryAssignmentResults)
    {
        m_categoryAssignmentResults = categoryAssignmentResults;
    }

    void addCategoryAssignment(CategoryAssignmentResult categoryAssignmentResult)
    {
        m_categoryAssignmentResults.add(categoryAssignmentResult);
    }

    List<CategoryAssignmentResult> getCategoryAssignments()
    {
        // Returns the field itself, so callers see later additions.
        return m_categoryAssignmentResults;
    }

    void setProperties(Map<String, String> properties)
    {
        // The map must itself be Serializable because writeCommand passes it to writeObject; a map
        // that is not Serializable fails with NotSerializableException at write time.
        assert (properties instanceof Serializable) : "The properties map must be serializable";
        m_properties = properties;
    }

    Map<String, String> getProperties()
    {
        return m_properties;
    }

    /**
     * Passing null clears the error state, since hasProcessingError only tests for null.
     */
    void setProcessingException(Exception processingException)
    {
        m_processingException = processingException;
    }

    boolean hasProcessingError()
    {
        return (m_processingException != null);
    }

    Exception getProcessingException()
    {
        return m_processingException;
    }

    public String toString()
    {
        return "Classification result (nb cat.assign=" + m_categoryAssignmentResults.size() + ")";
    }

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper()
    {
        return new ResultSerializationWrapper(this);
    }

    private static class ResultSerializationWrapper
            extends CommandSerializationWrapper<DocumentClassificationResult>
    {
        private ResultSerializationWrapper(DocumentClassificationResult result)
        {
            super(result);
        }

        protected void writeCommand(DocumentClassificationResult result, ObjectOutputStream out)
                throws IOException
        {
            // The list goes through writeObject, so its elements must be Serializable, which
            // CategoryAssignmentResult is.
            out.writeObject(result.m_categoryAssignmentResults);

            // A boolean is used to indicate whether there are properties
            final boolean hasProperties = (result.m_properties != null);
            out.writeBoolean(hasProperties);
            if (hasProperties)
            {
                out.writeObject(result.m_properties);
            }

            // A boolean is used to indicate whether a processing exception occurred
            final boolean hasProcessingException = (result.getProcessingException() != null);
            out.writeBoolean(hasProcessingException);
            if (hasProcessingException)
            {
                out.writeObject(result.getProcessingException());
            }
        }

        @SuppressWarnings("unchecked")
        protected DocumentClassificationResult readCommand(int commandVersion, ObjectInputStream in)
                throws IOException, ClassNotFoundException
        {
            final List<CategoryAssignmentResult> categoryAssignmentResults =
                    (List<CategoryAssignmentResult>) in.readObject();
            DocumentClassificationResult result = new DocumentClassificationResult(categoryAssignmentResults);

            final boolean hasProperties = in.readBoolean();
            if (hasProperties)
            {
                result.setProperties((Map<String, String>) in.readObject());
            }
            final boolean hasProcessingException = in.readBoolean();
            // The flag decides whether an exception object follows. Reading mirrors the write
            // order: list, properties flag and map, then exception flag and exception.
            final Exception processingException = (hasProcessingException ? (Exception) in.readObject() : null);
            if (hasProcessingException)
            {
                result.setProcessingException(processingException);
            }

            return result;
        }
    }
}
