package com.seldevia.cis.service.internal.communication;

import com.seldevia.cis.service.internal.command.InternalCommand;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.cis.shared.util.SerializationWrapper;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.net.SocketException;

/**
 * Receive command instances from a remote peer, deserializes them and
 * passes them to a command receiver from a dedicated reading thread.
 * One instance of this class is aligned with one object stream corresponding
 * to a TCP socket connexion with a client, so that it can be ensured that
 * the commands received from a given client are processed in turn in the order of
 * arrival.
 */
class CommandReader implements Runnable {

    // ===========================================================================

    // the classes that commands carry: this product's, and the lists, maps and exceptions in their results
    private static final String COMMAND_CLASSES = "com.seldevia.**;java.lang.*;java.util.*;java.io.*;java.net.*;!*";

    private final int m_clientId;
    private final ObjectInputStream m_stream;
    private final CommandReceiver m_commandReceiver;

    private volatile boolean m_stopped;

    // ===========================================================================

    /**
     * Creates the object stream to listen to.
     * @param clientId the identifier of the remote client
     * @param inputStream the stream to read from
     * @param commandReceiver the command receiver responsible for processing incoming commands
     */
    CommandReader(int clientId, InputStream inputStream,
                  CommandReceiver commandReceiver) throws IOException {
        m_clientId = clientId;
        m_stream = new ObjectInputStream(inputStream);
        m_stream.setObjectInputFilter(ObjectInputFilter.Config.createFilter(COMMAND_CLASSES));
        m_commandReceiver = commandReceiver;
        m_stopped = false;
    }

    // ===========================================================================

    public void start() {
        Thread streamReaderThread = new Thread(this);
        streamReaderThread.setName("Stream reader (clientId=" + m_clientId + ")");
        streamReaderThread.setDaemon(true);
        streamReaderThread.start();
    }

    // ===========================================================================

    public void stop() {
        m_stopped = true;
        close();
    }

    // ===========================================================================

    /**
     * Main reading thread loop.
     * Receive the remote peer's commands one after the other and pass them to
     * the command receiver.
     * Terminates when the reader is stopped or the stream can no longer be read.
     */
    public void run() {
        try {
            while (!m_stopped) {
                InternalCommand command = readCommand(m_stream);
                if (command != null) {
                    m_commandReceiver.receiveCommand(m_clientId, command);
                }
            }
        } catch (IOException e) {
            handleCommandReadingException(e);
            m_commandReceiver.notifyDisconnection(m_clientId);
        } catch (Throwable t) {
            Logger.logError(this, "Error when waiting for commands from a remote client (clientId="
                    + m_clientId + ")", t);
            m_commandReceiver.notifyDisconnection(m_clientId);
        } finally {
            close();
        }
    }

    // ===========================================================================

    @SuppressWarnings("unchecked")
    private InternalCommand readCommand(ObjectInputStream commandInputStream) throws IOException {
        try {
            SerializationWrapper<InternalCommand> wrapper =
                    (SerializationWrapper<InternalCommand>) commandInputStream.readObject();
            return wrapper.getWrappedObject();
        } catch (ClassCastException e) {
            handleCommandCreationException(e);
        } catch (ClassNotFoundException e) {
            handleCommandCreationException(e);
        }

        return null;
    }

    // ===========================================================================

    private void handleCommandReadingException(IOException ioe) {
        if (isSocketClosedException(ioe)) {
            if (Logger.isDebugEnabled(this)) {
                Logger.logDebug(this, "Socket closed (clientId=" + m_clientId + ")");
            }
        } else {
            Logger.logError(this, "IO error when receiving a command from a remote client" +
                    " (clientId=" + m_clientId + ")", ioe);
        }
    }

    // ===========================================================================

    private static boolean isSocketClosedException(IOException ioException) {
        if (ioException instanceof EOFException) {
            return true;
        }

        if (!(ioException instanceof SocketException)) {
            return false;
        }

        String exceptionMsg = ioException.getMessage();
        if (exceptionMsg == null) {
            return false;
        }

        exceptionMsg = exceptionMsg.toLowerCase();
        return (exceptionMsg.indexOf("connection reset") != -1) ||
               (exceptionMsg.indexOf("socket closed") != -1);
    }

    // ===========================================================================

    private void handleCommandCreationException(Exception e) {
        Logger.logError(this, "Unsupported command", e);
    }

    // ===========================================================================

    private void close() {
        try {
            m_stream.close();
        } catch (IOException ignored) {
            // not interested
        }
    }
}
