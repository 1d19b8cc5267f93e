/*
 * Asks the processor to clear category assignments for a taxonomy, with a recursive flag and an
 * execution mode. process delegates to CommandProcessor.clearAssignmentsTaxonomy and returns null.
 * This leaves the inherited processResponse to expect an AcknowledgementResponse. The wrapper
 * sends the id, the flag and the mode in that order after the common header.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.service.command.CommandExecutionMode;
import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class ClearAssignmentsTaxonomyCommand extends ExecutableCommand
{
    private final String m_taxonomyId;
    private final boolean m_recursive;
    private final CommandExecutionMode m_executionMode;

    /**
     * taxonomyId and executionMode must be non-null; recursive is a primitive and needs no check.
     */
    public ClearAssignmentsTaxonomyCommand(String taxonomyId, boolean recursive, CommandExecutionMode executionMode)
    {
        assert taxonomyId != null;
        assert executionMode != null;
        m_taxonomyId = taxonomyId;
        m_recursive = recursive;
        m_executionMode = executionMode;
    }

    public String getTaxonomyId()
    {
        return m_taxonomyId;
    }

    public boolean getIsRecursive()
    {
        return m_recursive;
    }

    public CommandExecutionMode getExecutionMode()
    {
        return m_executionMode;
    }

    /**
     * No data comes back beyond the acknowledgement that ExecutableCommand.processResponse checks
     * for.
     */
    public ResponseCommand process(CommandProcessor commandProcessor)
    {
        commandProcessor.clearAssignmentsTaxonomy(this);
        return null;
    }

    public String toString()
    {
        return "Clear Assignments taxonomy" + " (taxonomyId=" + m_taxonomyId + ", execution mode=" + m_executionMode + ")";
    }

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper()
    {
        return new InternalSerializationWrapper(this);
    }

    private static class InternalSerializationWrapper
            extends CommandSerializationWrapper<ClearAssignmentsTaxonomyCommand>
    {
        private InternalSerializationWrapper(ClearAssignmentsTaxonomyCommand command)
        {
            super(command);
        }

        protected void writeCommand(ClearAssignmentsTaxonomyCommand command, ObjectOutputStream out)
                throws IOException
        {
            // The wire order is taxonomyId (UTF), recursive (boolean), then mode (UTF). For
            // example, id "t1" with recursive true gives three items, which readCommand reads back
            // in the same sequence.
            out.writeUTF(command.m_taxonomyId);
            out.writeBoolean(command.m_recursive);
            out.writeUTF(command.m_executionMode.toString());
        }

        protected ClearAssignmentsTaxonomyCommand readCommand(int commandVersion, ObjectInputStream in)
                throws IOException
        {
            final String taxonomyId = in.readUTF();
            final boolean recursive = in.readBoolean();
            final String commandExecMode = in.readUTF();
            // valueOf rebuilds the mode from the text that toString produced on the writing side,
            // so the two must agree on that text.
            return new ClearAssignmentsTaxonomyCommand(taxonomyId, recursive, CommandExecutionMode.valueOf(commandExecMode));   
        }
    }
}
