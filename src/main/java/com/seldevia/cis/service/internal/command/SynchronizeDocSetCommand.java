/*
 * Asks a CommandProcessor to synchronize one docSet, with a flag the processor can read through
 * isForceRun, and logs once the call returns. The private wrapper puts the id and then the flag on
 * the stream, and readCommand takes them off in that same order to build a new command;
 * commandVersion is not consulted.
 */
package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.log.Logger;
import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Synchronize docSet command.
 */
public class SynchronizeDocSetCommand extends ExecutableCommand {

    // -- data members

    private final String  m_docSetId;
    /**
     * Within this class the flag is used only for logging, toString and serialization.
     */
    private final boolean m_forceRun;


    // -- construction

    /**
     * Constructs docSet synchronization command.
     *
     * @param docSetId DocSet id.
     * @param forceRun Force run scheduling.
     */
    public SynchronizeDocSetCommand(final String docSetId, final boolean forceRun) {
        // Enforced only with assertions enabled; otherwise a null id reaches writeUTF and throws a
        // NullPointerException.
        assert docSetId != null;
        m_docSetId = docSetId;
        m_forceRun = forceRun;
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

    /**
     * Checks force run option.
     *
     * @return True to force run, false otherwise.
     */
    public boolean isForceRun() {
        return m_forceRun;
    }

    // -- from ExecutableCommand

    public ResponseCommand process(CommandProcessor commandProcessor) {
        commandProcessor.synchronizeDocSet(this);
        // Reached only if synchronizeDocSet returns without throwing, so for id ds1 with forceRun
        // true the log reads "Docset ds1, forceRun=true SYNCHRONIZED." only after a completed
        // call.
        Logger.logInfo(this, "Docset " + m_docSetId + ", forceRun=" + m_forceRun + " SYNCHRONIZED.");
        return null;
    }

    // -- from Object

    public String toString() {
        return "Synchronize docSet (docSetId=" + m_docSetId + ", forceRun=" + m_forceRun + ")";
    }

    // -- from InternalCommand

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper() {
        return new InternalSerializationWrapper(this);
    }


    // -- inner classes

    private static class InternalSerializationWrapper extends CommandSerializationWrapper<SynchronizeDocSetCommand> {

        private InternalSerializationWrapper(final SynchronizeDocSetCommand command) {
            super(command);
        }

        protected void writeCommand(final SynchronizeDocSetCommand command, final ObjectOutputStream out) throws IOException {
            out.writeUTF(command.m_docSetId);
            // The boolean goes after the string; readCommand must call readUTF before readBoolean,
            // or the flag would be read from the string's bytes.
            out.writeBoolean(command.m_forceRun);
        }

        protected SynchronizeDocSetCommand readCommand(final int commandVersion, final ObjectInputStream in) throws IOException {
            final String docSetId = in.readUTF();
            final boolean forceRun = in.readBoolean();
            return new SynchronizeDocSetCommand(docSetId, forceRun);
        }
    }
}
