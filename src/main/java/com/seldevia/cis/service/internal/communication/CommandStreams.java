/*
 * Pairs a CommandReader and a CommandWriter over one connection and orders their construction so
 * that the two ends don't block on each other's object-stream headers. Only the reader gets a
 * thread; callers use the writer directly.
 */
package com.seldevia.cis.service.internal.communication;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

// ===========================================================================

class CommandStreams {

    private final CommandReader m_commandReader;
    private final CommandWriter m_commandWriter;

    // ===========================================================================

    CommandStreams(int clientId, InputStream inputStream, OutputStream outputStream,
                   CommandReceiver commandReceiver, boolean createReaderFirst) throws IOException {
        // open input stream first using ObjectInputStream, blocking until stream header has been received
        // must be coordinated with ObjectOutputStream
        if (createReaderFirst) {
            // The server passes true. Its ObjectInputStream waits for the client's header, which
            // the client has already sent because it passes false and builds its writer first. If
            // both ends built readers first, each would wait on the other forever.
            m_commandReader = new CommandReader(clientId, inputStream, commandReceiver);
            m_commandWriter = new CommandWriter(outputStream);
        } else {
            // The client side writes its header first, then waits for the server's header, which
            // the server writes right after its reader is built.
            m_commandWriter = new CommandWriter(outputStream);
            m_commandReader = new CommandReader(clientId, inputStream, commandReceiver);
        }
    }

    // ===========================================================================

    public void start() {
        // Only the reader needs a thread; writes happen on the callers' threads.
        getCommandReader().start();
    }

    // ===========================================================================

    public void stop() {
        // The reader is stopped first so its thread ends before the output closes; an error
        // closing the writer is ignored because the connection is being dropped anyway.
        getCommandReader().stop();
        try {
            getCommandWriter().close();
        } catch (IOException ignored) {
            // not interested
        }
    }

    // ===========================================================================

    public CommandReader getCommandReader() {
        return m_commandReader;
    }

    // ===========================================================================

    public CommandWriter getCommandWriter() {
        return m_commandWriter;
    }

    // ===========================================================================
}
