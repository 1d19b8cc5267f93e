/*
 * Sends a taxonomy id and an execution mode to a CommandProcessor for synchronization and returns
 * no response. A private wrapper stores both values as strings, the id directly and the mode by
 * its toString text, which readCommand turns back into a CommandExecutionMode with valueOf.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.service.command.CommandExecutionMode;
import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Synchronize taxonomy command.
 */
public class SynchronizeTaxonomyCommand extends ExecutableCommand {

    // -- data members

    private final String                m_taxonomyId;
    private final CommandExecutionMode  m_executionMode;


    // -- construction

    /**
     * Constructs taxonomy synchronization command.
     *
     * @param taxonomyId Taxonomy id.
     * @param executionMode   Command execution mode.
     */
    public SynchronizeTaxonomyCommand(final String taxonomyId, final CommandExecutionMode executionMode) {
        // Both checks run only with assertions enabled; a null mode would otherwise fail at
        // m_executionMode.toString() in writeCommand.
        assert taxonomyId != null;
        assert executionMode != null;
        m_taxonomyId = taxonomyId;
        m_executionMode = executionMode;
    }

    // -- public methods

    public String getTaxonomyId() {
        return m_taxonomyId;
    }

    public CommandExecutionMode getExecutionMode() {
        return m_executionMode;
    }

    // -- from ExecutableCommand

    public ResponseCommand process(CommandProcessor commandProcessor) {
        // Returns null after handing the command over, so no result comes back to the sender.
        commandProcessor.synchronizeTaxonomy(this);
        return null;
    }

    // -- from Object

    public String toString() {
        return "Synchronize taxonomy (taxonomyId=" + m_taxonomyId + ", execution mode=" + m_executionMode + ")";
    }

    // -- from InternalCommand

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper() {
        return new InternalSerializationWrapper(this);
    }


    // -- inner classes

    private static class InternalSerializationWrapper extends CommandSerializationWrapper<SynchronizeTaxonomyCommand> {

        private InternalSerializationWrapper(final SynchronizeTaxonomyCommand command) {
            super(command);
        }

        protected void writeCommand(final SynchronizeTaxonomyCommand command, final ObjectOutputStream out) throws IOException {
            out.writeUTF(command.m_taxonomyId);
            // The mode travels as text, so its toString output must be a value that
            // CommandExecutionMode.valueOf accepts on the reading side.
            out.writeUTF(command.m_executionMode.toString());
        }

        protected SynchronizeTaxonomyCommand readCommand(final int commandVersion, final ObjectInputStream in) throws IOException {
            final String taxonomyId = in.readUTF();
            final String commandExecMode = in.readUTF();
            // Rebuilds the mode from the text written above; commandVersion is ignored, so every
            // version reads the same two strings.
            return new SynchronizeTaxonomyCommand(taxonomyId, CommandExecutionMode.valueOf(commandExecMode));
        }
    }
}
