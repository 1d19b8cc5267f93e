/*
 * Accepts client connections through a ConnectionReceiver, gives each a new client id and its own
 * CommandStreams, and runs each incoming command against the CommandProcessor, writing the
 * response back on that client's writer. Every entry point is synchronized on the server, so
 * commands from all clients are processed one at a time. Version negotiation uses
 * m_currentClientId, set by receiveCommand just before processing, to choose which client's writer
 * to downgrade. The state moves NOTSTARTED, STARTED, STOPPED, and connections or commands outside
 * STARTED are ignored. A client is dropped when it disconnects or when a response can't be written
 * to it.
 */
package com.seldevia.cis.service.internal.communication;

import com.seldevia.cis.service.internal.command.AcknowledgementResponse;
import com.seldevia.cis.service.internal.command.CommandProcessor;
import com.seldevia.cis.service.internal.command.ExecutableCommand;
import com.seldevia.cis.service.internal.command.InternalCommand;
import com.seldevia.cis.service.internal.command.ResponseCommand;
import com.seldevia.cis.shared.log.Logger;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Server to which CommandClients can establish a connexion to send commands and continuously receive
 * responses over TCP sockets.
 * The CommandServer instance processes on the fly the command that each
 * command sender thread will have to wait for.
 */
public class CommandServer implements ConnectionListener, CommandReceiver, NegotiatedVersionListener {

    private final int m_port;
    private CommandProcessor m_commandProcessor;
    private ConnectionReceiver m_connectionReceiver;
    /**
     * Client id to streams; entries are added on connection and removed by disconnectClient.
     */
    private final Map<Integer,CommandStreams> m_commandStreams;
    /**
     * Ids start at 0 and are never reused, even when setting up a connection fails.
     */
    private int m_nextClientId;
    /**
     * -1 until the first command is received.
     */
    private int m_currentClientId;
    private CommandServerState m_state;

    // ===========================================================================

    private enum CommandServerState {
        NOTSTARTED,
        STARTED,
        STOPPED
    }

    // ===========================================================================

    /**
     * Create an instance of command server with the specified port number and
     * command processor.
     * @param port the port for connecting to client and for waiting for connections
     * @param commandProcessor the service that will process sent commands
     */
    public CommandServer(int port, CommandProcessor commandProcessor) {
        m_port = port;
        // Registers this server as the processor's negotiated-version listener, so a null
        // processor fails here with NullPointerException.
        setCommandProcessor(commandProcessor);
        m_connectionReceiver = null;
        m_commandStreams = new HashMap<Integer,CommandStreams>(10);
        m_nextClientId = 0;
        m_currentClientId = -1;
        m_state = CommandServerState.NOTSTARTED;
    }

    // ===========================================================================

    public synchronized void setCommandProcessor(CommandProcessor commandProcessor) {
        m_commandProcessor = commandProcessor;
        m_commandProcessor.setNegotiatedVersionListener(this);
    }

    // ===========================================================================

    /**
     * Initializes the command server by listening for connections from command
     * clients on the specified port (on all available network interfaces).
     */
    public synchronized void start() throws IOException {
        // Checked only when assertions are enabled.
        assert (m_state != CommandServerState.STARTED);

        System.out.println("CIS server starts listening on port "+m_port+", "+new Date());
        Logger.logInfo(this, "CIS server starts listening on port " + m_port);

        try {
            // Binding may retry for a while; on failure the state stays unchanged and the error is
            // rethrown.
            m_connectionReceiver = new ConnectionReceiver(m_port, this);
        } catch (IOException e) {
            Logger.logError(this, "IO error when initializing the command server", e);
            throw e;
        }

        // Set before the accept thread starts, so the first connection is not rejected as arriving
        // in the wrong state.
        m_state = CommandServerState.STARTED;

        m_connectionReceiver.start();

        if (Logger.isDebugEnabled(this)) {
            Logger.logDebug(this, "Command server started");
        }
    }

    // ===========================================================================

    /**
     * Stops the comand server listening for connexion and receiving commands.
     * Closes all existing connexions with remote clients.
     */
    public synchronized void stop() {
        assert (m_state != CommandServerState.STOPPED);

        if (Logger.isDebugEnabled(this)) {
            Logger.logDebug(this, "Command server stopping");
        }

        m_state = CommandServerState.STOPPED;

        // Stopping the receiver first means no new client can be added while the existing streams
        // are being closed.
        m_connectionReceiver.stop();
        for (CommandStreams commandStreams : m_commandStreams.values()) {
            commandStreams.stop();
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.logDebug(this, "Command server stopped");
        }
    }

    //===========================================================================

    /** ConnectionListener interface method */
    public synchronized void receiveConnection(InputStream inputStream, OutputStream outputStream) {
        if (m_state != CommandServerState.STARTED) {
            Logger.logWarn(this, "Connexion received by command server in state "
                    + m_state + ". Ignoring.");
            return;
        }

        // For example, the first connection gets id 0 and the next gets 1, even if the first one's
        // stream setup failed.
        int clientId = m_nextClientId++;

        if (Logger.isInfoEnabled(this)) {
            Logger.logInfo(this, "Connexion received (clientId=" + clientId + ")");
        }

        try {
            // Passing true builds the reader first. Its ObjectInputStream construction blocks this
            // thread, while it holds the server lock, until the client's stream header arrives.
            CommandStreams commandStreams =
                new CommandStreams(clientId, inputStream, outputStream, this, true);
            m_commandStreams.put(clientId, commandStreams);
            // The reader thread starts only after registration, so its first command finds this
            // client's writer in the map.
            commandStreams.start();
        } catch (IOException e) {
            Logger.logError(this, "IO error when opening a new remote client connexion", e);
        }
    }

    // ===========================================================================

    /** CommandReceiver interface method */
    public synchronized void receiveCommand(int clientId, InternalCommand command) {
        if (m_state != CommandServerState.STARTED) {
            Logger.logWarn(this, "Command received by command server in state "
                    + m_state + ". Ignoring.");
            return;
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.logDebug(this, "Command received (clientId=" + clientId +
                    ", command=" + command + ", id=" + command.getCommandId() + ")");
        }

        // check command version support
        if (command.getCommandVersion() > InternalCommand.COMMANDS_VERSION) {
            // Such a command gets no reply, so the client waits out its response delay and then
            // fails.
            Logger.logError(this, "Ignoring command with unsupported version" +
                    " (clientId=" + clientId + ", command=" + command +
                    ", id=" + command.getCommandId() + ")");
            return;
        }

        // Recorded for setNegotiatedVersion, which has no client id of its own.
        m_currentClientId = clientId;
        // A command that is not executable throws ClassCastException out to the reader thread,
        // which logs it and reports a disconnection.
        ExecutableCommand executableCommand = (ExecutableCommand) command;

        // Commands returning a result are processed before replying. The others are acknowledged
        // first, so the client is released before their work is done.
        if (executableCommand.isResultReturned()) {
            ResponseCommand responseCommand = executableCommand.process(m_commandProcessor);
            sendResponse(clientId, responseCommand);
        } else {
            sendResponse(clientId, new AcknowledgementResponse(executableCommand));
            executableCommand.process(m_commandProcessor);
        }
    }

    // ===========================================================================

    /** CommandReceiver interface method */
    public synchronized void notifyDisconnection(int clientId) {
        if (Logger.isInfoEnabled(this)) {
            Logger.logInfo(this, "Client disconnected (clientId=" + clientId + ")");
        }

        disconnectClient(clientId);
    }

    // ===========================================================================

    /** NegotiatedVersionListener interface method */
    public synchronized void setNegotiatedVersion(int negotiatedVersion) {
        if (Logger.isInfoEnabled(this) &&
                (negotiatedVersion < InternalCommand.COMMANDS_VERSION)) {
            Logger.logInfo(this, "Downgrading command version from 1 to " +
                    negotiatedVersion + " with client id=" + m_currentClientId);
        }

        // Changes the writer of the client whose command was received last, so its later responses
        // use the negotiated version.
        m_commandStreams.get(m_currentClientId).getCommandWriter().setCommandVersion(negotiatedVersion);
    }

    // ===========================================================================

    private void sendResponse(int clientId, ResponseCommand responseCommand) {
        try {
            if (Logger.isDebugEnabled(this)) {
                Logger.logDebug(this, "Response sent (clientId=" + clientId +
                        ", response=" + responseCommand + ", id=" + responseCommand.getCommandId() + ")");
            }
            // Runs on the reader thread inside the synchronized receiveCommand, so responses to
            // one client go out in the order its commands arrived.
            m_commandStreams.get(clientId).getCommandWriter().write(responseCommand);
        } catch (IOException e) {
            Logger.logError(this, "IO error while sending a command response (" + responseCommand + ")", e);
            // The failure is not passed to the caller; the client is dropped instead.
            disconnectClient(clientId);
        }
    }

    // ===========================================================================

    private void disconnectClient(int clientId) {
        if (Logger.isInfoEnabled(this)) {
            Logger.logInfo(this, "Disconnecting client (clientId=" + clientId + ")");
        }

        // the client may already have been disconnected after a failed response
        CommandStreams commandStreams = m_commandStreams.get(clientId);
        // The streams can already be gone after a failed response; the remove below does nothing
        // in that case.
        if (commandStreams != null) {
            commandStreams.stop();
        }
        m_commandStreams.remove(clientId);
    }

    // ===========================================================================
}
