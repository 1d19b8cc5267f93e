package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Version negotiation command.
 */
public class NegotiateVersionCommand extends ExecutableCommand {

    // -- data members

    private final int m_maxClientVersion;
    /**
     * Both stay 0 until processResponse runs. writeCommand sends only the client maximum, so the
     * copy rebuilt by readCommand always has 0 here.
     */
    private       int m_maxServerVersion;
    private       int m_negotiatedVersion;


    // -- construction

    /**
     * Constructs negotiation command with client protocol version 1.
     */
    public NegotiateVersionCommand() {
        // Offers InternalCommand.COMMANDS_VERSION, the highest command version this side knows.
        this(InternalCommand.COMMANDS_VERSION);
    }

    /**
     * Constructs negotiation command.
     *
     * @param maxVersion Client's maximum command protocol version.
     */
    private NegotiateVersionCommand(final int maxVersion) {
        // The assert is checked only with assertions enabled. readCommand passes any int read from
        // the stream, so 0 or a negative value gets through otherwise.
        assert maxVersion > 0;
        m_maxClientVersion = maxVersion;
        m_maxServerVersion = 0;
        m_negotiatedVersion = 0;
    }


    // -- public methods

    /**
     * Gets client's maximum supported command protocol version.
     *
     * @return Maximum supported client version.
     */
    public int getMaxClientVersion() {
        return m_maxClientVersion;
    }

    /**
     * Gets server's maximum supported command protocol version.
     *
     * @return Maximum supported server version, 0 if unknown
     */
    public int getMaxServerVersion() {
        return m_maxServerVersion;
    }

    /**
     * Gets negotiated command protocol version.
     *
     * @return Negotiated protocol version, 0 if unknown.
     */
    public int getNegotiatedVersion() {
        return m_negotiatedVersion;
    }

    // -- from ExecutableCommand

    public ResponseCommand process(CommandProcessor commandProcessor) {
        return commandProcessor.negotiateVersion(this);
    }

    // -- from InternalCommand

    public boolean isResultReturned() {
        return true;
    }

    public void processResponse(ResponseCommand responseCommand) {
        // Any other response type throws ClassCastException here. CommandClient.waitResponse turns
        // that into an IOException.
        final VersionNegotiationResponse versionNegotiationResponse = (VersionNegotiationResponse) responseCommand;
        m_maxServerVersion = versionNegotiationResponse.getMaxServerVersion();
        m_negotiatedVersion = versionNegotiationResponse.getNegotiatedVersion();
    }

    // -- from Object

    public String toString() {
        return "Version negotiation (maxVersion=" + m_maxClientVersion + ")";
    }

    // -- from InternalCommand

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper() {
        return new InternalSerializationWrapper(this);
    }


    // -- inner classes

    private static class InternalSerializationWrapper extends CommandSerializationWrapper<NegotiateVersionCommand> {

        private InternalSerializationWrapper(final NegotiateVersionCommand command) {
            super(command);
        }

        protected void writeCommand(final NegotiateVersionCommand command, final ObjectOutputStream out) throws IOException {
            // Only the client maximum goes on the wire. readCommand must read exactly one int to
            // stay in step with this.
            out.writeInt(command.m_maxClientVersion);
        }

        /**
         * commandVersion is not used, so every command version uses the same single-int format.
         */
        protected NegotiateVersionCommand readCommand(final int commandVersion, final ObjectInputStream in) throws IOException {
            final int maxVersion = in.readInt();
            return new NegotiateVersionCommand(maxVersion);
        }
    }
}
