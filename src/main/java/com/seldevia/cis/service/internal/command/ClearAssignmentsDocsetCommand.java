/*
 * Asks the processor to clear the category assignments of one document set, carrying the set id
 * and an execution mode. process delegates to CommandProcessor.clearAssignmentsDocset and produces
 * no response object of its own. The inherited processResponse therefore expects an
 * AcknowledgementResponse as the reply. The nested wrapper sends both fields as UTF strings after
 * the common header.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.service.command.CommandExecutionMode;
import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ClearAssignmentsDocsetCommand extends ExecutableCommand
{
    private final String m_docSetId;
    private final CommandExecutionMode m_executionMode;

    /**
     * Both arguments must be non-null, because writeCommand dereferences them.
     */
    public ClearAssignmentsDocsetCommand(String docSetId, CommandExecutionMode executionMode)
    {
        assert docSetId != null;
        assert executionMode != null;
        m_docSetId = docSetId;
        m_executionMode = executionMode;
    }

    public String getDocSetId()
    {
        return m_docSetId;
    }

    public CommandExecutionMode getExecutionMode()
    {
        return m_executionMode;
    }

    /**
     * The work is done for its side effects in the processor; null means this command has no
     * result payload.
     */
    public ResponseCommand process(CommandProcessor commandProcessor)
    {
        commandProcessor.clearAssignmentsDocset(this);
        return null;
    }

    public String toString()
    {
        return "Clear Assignments docSet" + " (docSetId=" + m_docSetId + ", execution mode=" + m_executionMode + ")";
    }

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper()
    {
        return new InternalSerializationWrapper(this);
    }

    private static class InternalSerializationWrapper extends CommandSerializationWrapper<ClearAssignmentsDocsetCommand>
    {
        private InternalSerializationWrapper(ClearAssignmentsDocsetCommand command)
        {
            super(command);
        }

        protected void writeCommand(ClearAssignmentsDocsetCommand command, ObjectOutputStream out) throws IOException
        {
            out.writeUTF(command.m_docSetId);
            // The mode is sent as its toString text and rebuilt by CommandExecutionMode.valueOf,
            // so both sides must agree on that text. Writer and reader must also keep the same
            // field order: id first, then mode.
            out.writeUTF(command.m_executionMode.toString());
        }

        protected ClearAssignmentsDocsetCommand readCommand(int commandVersion, ObjectInputStream in) throws IOException
        {
            final String docSetId = in.readUTF();
            final String commandExecMode = in.readUTF();
            return new ClearAssignmentsDocsetCommand(docSetId, CommandExecutionMode.valueOf(commandExecMode));
        }
    }
}
