package com.seldevia.cis.service.internal.command;

import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Version negotiation response.
 */
class VersionNegotiationResponse extends ResponseCommand {

    // --  data members

    private final int m_maxServerVersion;
    private final int m_negotiatedVersion;


    // -- construction

    /**
     * Constructs version negotiation response.
     *
     * @param originalCommand Original version negotiation command.
     * @param maxServerVersion Maximum supported server command protocol version.
     * @param negotiatedVersion Negotiated command protocol version.
     */
    VersionNegotiationResponse(final ExecutableCommand originalCommand, final int maxServerVersion, final int negotiatedVersion) {
        this(maxServerVersion, negotiatedVersion);
        // The command id is copied from the request so this reply can be matched to it.
        setCommandId(originalCommand.getCommandId());
    }

    /**
     * Constructs version negotiation response.
     *
     * @param maxServerVersion Maximum supported server command protocol version.
     * @param negotiatedVersion Negotiated command protocol version.
     */
    private VersionNegotiationResponse(final int maxServerVersion, final int negotiatedVersion) {
        // Both versions must be positive. With assertions off, zero or negative values pass
        // through unchecked.
        assert maxServerVersion > 0;
        assert negotiatedVersion > 0;
        m_maxServerVersion = maxServerVersion;
        m_negotiatedVersion = negotiatedVersion;
    }


    // -- public methods

    public int getMaxServerVersion() {
        return m_maxServerVersion;
    }

    public int getNegotiatedVersion() {
        return m_negotiatedVersion;
    }

    // -- from Object

    public String toString() {
        return "Version negotiation response" +
                " (maxServerVersion=" + m_maxServerVersion +
                ", negotiatedVersion=" + m_negotiatedVersion + ")";
    }


    // -- from InternalCommand

    public SerializationWrapper<? extends InternalCommand> getSerializationWrapper() {
        return new ResponseSerializationWrapper(this);
    }


    // -- inner classes

    private static class ResponseSerializationWrapper extends CommandSerializationWrapper<VersionNegotiationResponse> {

        private ResponseSerializationWrapper(final VersionNegotiationResponse response) {
            super(response);
        }

        protected void writeCommand(final VersionNegotiationResponse response, final ObjectOutputStream out) throws IOException {
            // Writes two 4-byte ints, max version first. For example, max 3 and negotiated 2 go
            // out as 3 then 2, and readCommand must read them in that order.
            out.writeInt(response.m_maxServerVersion);
            out.writeInt(response.m_negotiatedVersion);
        }

        /**
         * Uses the private constructor, so this class sets no command id on read. commandVersion
         * is ignored.
         */
        protected VersionNegotiationResponse readCommand(final int commandVersion, final ObjectInputStream in) throws IOException, ClassNotFoundException {
            final int maxServerVersion = in.readInt();
            final int negotiatedVersion = in.readInt();
            return new VersionNegotiationResponse(maxServerVersion, negotiatedVersion);
        }
    }
}
