/*
 * Asks the processor to clear the category assignments of a single document, carrying the document
 * id and an execution mode. process delegates to CommandProcessor.clearAssignmentsDocument and
 * returns null. This leaves the inherited processResponse to check for an AcknowledgementResponse.
 * The nested wrapper writes the id and the mode as two UTF strings after the common version and id
 * header.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.service.command.CommandExecutionMode;
import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ClearAssignmentsDocumentCommand extends ExecutableCommand
{
    private final String m_docId;
    private final CommandExecutionMode m_executionMode;

    /**
     * Both arguments must be non-null, because the wrapper writes them without null checks.
     */
    public ClearAssignmentsDocumentCommand(String docId, CommandExecutionMode executionMode)
    {
        assert docId != null;
        assert executionMode != null;
        m_docId = docId;
        m_executionMode = executionMode;
    }

    public String getDocId()
    {
        return m_docId;
    }

    public CommandExecutionMode getExecutionMode()
    {
        return m_executionMode;
    }

    /**
     * No result travels back, so the return value is null.
     */
    public ResponseCommand process(CommandProcessor commandProcessor)
    {
        commandProcessor.clearAssignmentsDocument(this);
        return null;
    }

    public String toString()
    {
        return "Clear Assignments document" + " (docId=" + m_docId + ", execution mode=" + m_executionMode + ")";
    }

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper()
    {
        return new InternalSerializationWrapper(this);
    }

    private static class InternalSerializationWrapper
            extends CommandSerializationWrapper<ClearAssignmentsDocumentCommand>
    {
        private InternalSerializationWrapper(ClearAssignmentsDocumentCommand command)
        {
            super(command);
        }

        protected void writeCommand(ClearAssignmentsDocumentCommand command, ObjectOutputStream out)
                throws IOException
        {
            out.writeUTF(command.m_docId);
            // The mode is serialized through toString and restored by
            // CommandExecutionMode.valueOf, so the two must agree on the text. The order is docId
            // first and then mode, and readCommand must mirror it.
            out.writeUTF(command.m_executionMode.toString());
        }

        protected ClearAssignmentsDocumentCommand readCommand(int commandVersion, ObjectInputStream in)
                throws IOException
        {
            final String docId = in.readUTF();
            final String commandExecMode = in.readUTF();
            return new ClearAssignmentsDocumentCommand(docId, CommandExecutionMode.valueOf(commandExecMode));
        }
    }
}
