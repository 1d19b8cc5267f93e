/*
 * Carries a docSet id to a CommandProcessor to stop scheduling of that docSet, and is turned into
 * bytes and back through a private wrapper. The wrapper writes only the id, and readCommand
 * rebuilds the command from that id alone, ignoring commandVersion.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.log.Logger;
import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Cancel docSet scheduling command.
 */
public class StopSchedulingDocSetCommand extends ExecutableCommand {

    // -- data members

    private final String m_docSetId;

    // -- construction

    /**
     * Constructs docSet stop scheduling command.
     *
     * @param docSetId DocSet id.
     */
    public StopSchedulingDocSetCommand(final String docSetId) {
        // Checked only when assertions are enabled; a null id that gets past it fails later in
        // writeUTF with a NullPointerException.
        assert docSetId != null;
        m_docSetId = docSetId;
    }

    // -- public methods

    /**
     * Gets docSet id.
     *
     * @return DocSet id.
     */
    public String getDocSetId() {
        return m_docSetId;
    }

    // -- from ExecutableCommand

    public ResponseCommand process(CommandProcessor commandProcessor) {
        commandProcessor.stopSchedulingDocSet(this);
        // Logged only after stopSchedulingDocSet returns normally; an exception from the processor
        // skips this line.
        Logger.logInfo(this, "Docset " + m_docSetId + " STOPPED.");
        // No response is produced here, unlike NegotiateVersionCommand, which returns what the
        // processor gives back.
        return null;
    }

    // -- from Object

    public String toString() {
        return "Stop docSet (docSetId=" + m_docSetId + ")";
    }

    // -- from InternalCommand

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper() {
        return new InternalSerializationWrapper(this);
    }


    // -- inner classes

    private static class InternalSerializationWrapper extends CommandSerializationWrapper<StopSchedulingDocSetCommand> {

        private InternalSerializationWrapper(final StopSchedulingDocSetCommand command) {
            super(command);
        }

        protected void writeCommand(final StopSchedulingDocSetCommand command, final ObjectOutputStream out) throws IOException {
            // writeUTF throws UTFDataFormatException if the modified UTF-8 form of the id is
            // longer than 65535 bytes.
            out.writeUTF(command.m_docSetId);
        }

        protected StopSchedulingDocSetCommand readCommand(final int commandVersion, final ObjectInputStream in) throws IOException {
            final String docSetId = in.readUTF();
            return new StopSchedulingDocSetCommand(docSetId);
        }
    }
}
