/*
 * Connects to a command server over TCP and sends commands synchronously. Each calling thread
 * registers its command under a fresh id, writes it, then blocks until the reader thread delivers
 * the matching response or the waiting delay ends. start must run before any other command: it
 * starts the reader thread and negotiates the command version, which the writer then stamps on
 * every later command. Responses and disconnection arrive on the reader thread through
 * receiveCommand and notifyDisconnection, which wake the waiting sender through the monitor of its
 * pending entry. Any IO failure while sending stops the client for good.
 */
package com.seldevia.cis.service.internal.communication;

import com.seldevia.cis.service.internal.command.ExecutableCommand;
import com.seldevia.cis.service.internal.command.InternalCommand;
import com.seldevia.cis.service.internal.command.NegotiateVersionCommand;
import com.seldevia.cis.service.internal.command.ResponseCommand;
import com.seldevia.cis.shared.log.Logger;

import java.io.IOException;
import java.net.Socket;
import java.util.HashMap;
import java.util.Map;

/**
 * The client in charge of sending command to the server over a TCP socket
 * and awaitting for a response.
 */
public class CommandClient implements CommandReceiver {

    /**
     * Milliseconds, so a sender waits at most 20 seconds for its response before waitResponse
     * reports an IOException.
     */
    private static final long RESPONSE_WAITING_DELAY = 20000;

    // ===========================================================================

    private final Socket m_socket;
    /**
     * Built with client id -1 and createReaderFirst false, so the writer's stream header goes out
     * before the reader waits for the server's header.
     */
    private final CommandStreams m_commandStreams;
    /**
     * Pending commands keyed by id; an entry leaves the map when its response arrives or when a
     * disconnection clears the whole map.
     */
    private final Map<Long, SentCommand> m_sentCommands;
    /**
     * Ids start at 1 and only grow, under the client lock, so each pending entry has its own key.
     */
    private long m_nextCommandId;
    private boolean m_disconnected;
    private boolean m_stopped;
    /**
     * Stays 0 until start finishes negotiating.
     */
    private int m_maxServerVersion;

    // ===========================================================================

    public CommandClient(String serverHost, int serverPort) throws IOException {
        if (Logger.isDebugEnabled(this)) {
            Logger.logDebug(this, "Creating command client, opening a socket connection to server" +
                    " host=" + serverHost + " port=" + serverPort);
        }

        // On failure the error is logged and rethrown, so no half-built client is returned.
        try {
            m_socket = new Socket(serverHost, serverPort);
            m_commandStreams = new CommandStreams(-1, m_socket.getInputStream(), m_socket.getOutputStream(),
                                                  this, false);
        } catch (IOException e) {
            Logger.logError(this, "IO error when initializing the command client" +
                    " (attempting to open a socket connection to server host=" +
                    serverHost + " port=" + serverPort + ")", e);
            throw e;
        }

        m_sentCommands = new HashMap<Long, SentCommand>();
        m_nextCommandId = 1;
        m_disconnected = false;
        m_stopped = false;
    }

    // ===========================================================================

    public void start() throws IOException {
        if (Logger.isDebugEnabled(this)) {
            Logger.logDebug(this, "Starting command client");
        }

        // The reader thread must run before negotiating, because the negotiation response reaches
        // the waiting thread only through receiveCommand on that thread.
        m_commandStreams.start();

        NegotiateVersionCommand negotiationCommand = new NegotiateVersionCommand();
        // Sent at the writer's initial version, COMMANDS_VERSION; the call returns only once the
        // response has been processed into the command.
        sendCommand(negotiationCommand);
        int maxServerVersion = negotiationCommand.getMaxServerVersion();
        int negotiatedVersion = negotiationCommand.getNegotiatedVersion();

        if (Logger.isInfoEnabled(this) &&
                (negotiatedVersion < InternalCommand.COMMANDS_VERSION)) {
            Logger.logInfo(this, "Downgrading command version from 1 to " +
                    negotiatedVersion + " with server");
        }

        synchronized (this) {
            // Every command written from here on carries the negotiated version instead of the
            // default.
            m_commandStreams.getCommandWriter().setCommandVersion(negotiatedVersion);
            m_maxServerVersion = maxServerVersion;
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.logDebug(this, "Negotiated command version=" + negotiatedVersion +
                    " (server version=" + maxServerVersion + ")");
        }
    }

    // ===========================================================================

    /**
     * @return the maximum command version that the server stated when the client started, 0 before
     */
    public synchronized int getMaxServerVersion() {
        return m_maxServerVersion;
    }

    // ===========================================================================

    public synchronized void stop() {
        // Repeated calls return at once, so stop can be called both by sendCommand on failure and
        // by the owner.
        if (m_stopped) {
            return;
        }

        if (Logger.isDebugEnabled(this)) {
            Logger.logDebug(this, "Stopping command client");
        }
        m_stopped = true;

        // The streams and socket are closed only while the socket is still open.
        if (!m_socket.isClosed()) {
            m_commandStreams.stop();

            try {
                m_socket.close();
            } catch (IOException e) {
                Logger.logError(this, "IO error when closing the socket connected to the server", e);
            }
        }
    }

    // ===========================================================================

    public void sendCommand(ExecutableCommand command) throws IOException {
        if (m_stopped) {
            throw new IllegalStateException("Command client stopped");
        }

        try {
            sendCommandInternal(command);
        } catch (IOException e) {
            // Timeouts, disconnections and write errors all end here, so after one failure every
            // later call gets IllegalStateException.
            stop();
            throw e;
        }
    }

    // ===========================================================================

    public synchronized void receiveCommand(int clientId, InternalCommand command) {
        if (Logger.isDebugEnabled(this)) {
            Logger.logDebug(this, "Command response received (response=" + command +
                    ", id=" + command.getCommandId() + ")");
        }

        // Removing the entry means a second response with the same id finds nothing and is only
        // logged.
        SentCommand sentCommand = m_sentCommands.remove(command.getCommandId());
        if (sentCommand == null) {
            if (Logger.isWarnEnabled(this)) {
                Logger.logWarn(this, "No command sent with id=" + command.getCommandId() +
                        ". Ignoring response=" + command);
            }
        } else {
            try {
                synchronized (sentCommand) {
                    // The field is set before notify, so a sender that has not yet started waiting
                    // sees it in its null check and does not wait. If the cast fails, nothing is
                    // set or notified and the sender times out with "Response not received".
                    sentCommand.m_responseCommand = (ResponseCommand) command;
                    sentCommand.notify();
                }
            } catch (ClassCastException e) {
                Logger.logError(this,
                        "Received inappropriate response=" + command +
                        " class=" + command.getClass() +
                        " for command=" + sentCommand.m_executableCommand +
                        " with id=" + sentCommand.m_executableCommand.getCommandId());
            }
        }
    }

    // ===========================================================================

    public synchronized void notifyDisconnection(int clientId) {
        if (Logger.isInfoEnabled(this)) {
            Logger.logInfo(this, "Disconnection of the server");
        }

        // Set before waking the waiters, so each one sees the flag when it checks it after waking.
        m_disconnected = true;

        for (SentCommand sentCommand : m_sentCommands.values()) {
            synchronized (sentCommand) {
                sentCommand.notify();
            }
        }
        // Cleared after every waiter has been notified; a late response for one of these ids is
        // then logged as unknown.
        m_sentCommands.clear();
    }

    // ===========================================================================

    /**
     * Sends the specified command to the server and waits for its response.
     * This method is synchronous: the calling thread comes blocked until the server's response
     * or until the response waiting delay has elapsed.
     * @param command the command to send to the server
     */
    private void sendCommandInternal(ExecutableCommand command) throws IOException {
        // Fails at once instead of writing to a connection already known to be gone.
        if (m_disconnected) {
            throwDisconnectionException();
        }

        SentCommand sentCommand;

        try {
            // Id assignment, registration and writing happen under the client lock. Because
            // receiveCommand takes the same lock, a response can't be matched before its entry is
            // in the map.
            synchronized (this) {
                sentCommand = prepareCommandToSend(command);
                if (Logger.isDebugEnabled(this)) {
                    Logger.logDebug(this, "Sending command (command=" + command +
                            ", id=" + command.getCommandId() + ")");
                }
                m_commandStreams.getCommandWriter().write(command);
            }
        } catch (IOException e) {
            Logger.logError(this, "IO error while sending a command (command=" + command + ")", e);
            throw e;
        }

        try {
            // The wait happens outside the client lock, so the reader thread can deliver responses
            // and other threads can send meanwhile.
            waitResponse(sentCommand);
        } catch (IOException e) {
            Logger.logError(this, "IO error while waiting for a command response (command=" + command + ")", e);
            throw e;
        }
    }

    // ===========================================================================

    private SentCommand prepareCommandToSend(ExecutableCommand command) {
        long commandId = nextCommandId();
        command.setCommandId(commandId);
        SentCommand sentCommand = new SentCommand(command);
        m_sentCommands.put(commandId, sentCommand);
        return sentCommand;
    }

    // ===========================================================================

    private long nextCommandId() {
        return m_nextCommandId++;
    }

    // ===========================================================================

    private void waitResponse(SentCommand sentCommand) throws IOException {
        try {
            synchronized (sentCommand) {
                // The response may already be there, since the reader can run between the write
                // and this point; without the check the sender would wait the full delay.
                if (sentCommand.m_responseCommand == null) {
                    sentCommand.wait(RESPONSE_WAITING_DELAY);
                }
            }
        } catch (InterruptedException e) {
            // Interruption is only logged; the checks below still decide between success and
            // IOException.
            Logger.logError(this, "Interruption while waiting for a response for command="
                    + sentCommand.m_executableCommand, e);
        }

        // Commands that expect the server to disconnect skip this and go on to the response check.
        if (m_disconnected && !sentCommand.m_executableCommand.isDisconnectionExpected()) {
            throwDisconnectionException();
        }

        if (sentCommand.m_responseCommand == null) {
            throw new IOException("Response not received for command=" +
                    sentCommand.m_executableCommand + " with id=" +
                    sentCommand.m_executableCommand.getCommandId());
        }

        // processResponse may cast the response to a specific type; a mismatch becomes an
        // IOException, which makes sendCommand stop the client.
        try {
            sentCommand.m_executableCommand.processResponse(sentCommand.m_responseCommand);
        } catch (ClassCastException e) {
            throw new IOException("Received inappropriate response=" + sentCommand.m_responseCommand +
                    " class=" + sentCommand.m_responseCommand.getClass() +
                    " for command=" + sentCommand.m_executableCommand +
                    " with id=" + sentCommand.m_executableCommand.getCommandId());
        }
    }

    // ===========================================================================

    private static void throwDisconnectionException() throws IOException {
        throw new IOException("Disconnection of the server");
    }

    // ===========================================================================

    /**
     * Method used for TEST PURPOSE ONLY.
     * Should not be called by the CIS-agent code.
     * Cause various network errors.
     * @param socketErrorType type of error to raise: 1 closes the socket,
     *        2 shuts down its output, 3 shuts down its input
     * @throws IOException
     */
    void provokeNetworkError_TEST_ONLY(int socketErrorType) throws IOException {
        // Any other value does nothing.
        switch (socketErrorType) {
            case 1:
                m_socket.close();
                break;
            case 2:
                m_socket.shutdownOutput();
                break;
            case 3:
                m_socket.shutdownInput();
                break;
        }
    }

    // ===========================================================================

    /**
     * Keeps the state of a command sent by the client app.
     */
    private static class SentCommand {
        /**
         * Both fields are read and written under this object's monitor when a response is handed
         * over.
         */
        private ExecutableCommand m_executableCommand;
        /**
         * null until receiveCommand stores the matching response.
         */
        private ResponseCommand m_responseCommand;

        private SentCommand(ExecutableCommand executableCommand) {
            m_executableCommand = executableCommand;
            m_responseCommand = null;
        }
    }
}
