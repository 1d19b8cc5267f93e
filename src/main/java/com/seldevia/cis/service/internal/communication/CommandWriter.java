/*
 * Wraps the ObjectOutputStream of one connection and stamps each command with the current command
 * version before writing its serialization wrapper. The version starts at COMMANDS_VERSION until
 * negotiation lowers it.
 */
package com.seldevia.cis.service.internal.communication;

import com.seldevia.cis.service.internal.command.InternalCommand;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.OutputStream;

/**
 * Wrapper class for ObjectOutputStream.
 */
class CommandWriter {

    private final ObjectOutputStream m_stream;
    private int m_commandVersion;

    // ===========================================================================

    CommandWriter(OutputStream outputStream) throws IOException {
        // Constructing the stream writes its header, which the peer's reader waits for when it
        // builds its ObjectInputStream.
        m_stream = new ObjectOutputStream(outputStream);
        m_commandVersion = InternalCommand.COMMANDS_VERSION;
    }

    // ===========================================================================

    public void setCommandVersion(int commandVersion) {
        // Checked only when assertions are enabled, so 0 or a negative value is stored without
        // complaint otherwise.
        assert (commandVersion > 0);
        m_commandVersion = commandVersion;
    }

    // ===========================================================================

    public void write(InternalCommand command) throws IOException {
        // The command object itself is changed, so it carries the version current at write time.
        command.setCommandVersion(m_commandVersion);
        m_stream.writeObject(command.getSerializationWrapper());
    }

    // ===========================================================================

    public void close() throws IOException {
        m_stream.close();
    }

    // ===========================================================================
}
