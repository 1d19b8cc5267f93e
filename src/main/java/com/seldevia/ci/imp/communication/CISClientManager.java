package com.seldevia.ci.imp.communication;

import com.seldevia.cis.service.command.Command;
import com.seldevia.cis.service.server.CISClient;
import com.seldevia.cis.shared.log.Logger;
import com.seldevia.fc.common.DfLogger;

import java.io.IOException;

/**
 * Manage a CIS client and re-create it when an error occurs while sending a command
 */
public class CISClientManager {

    /** Number of resending permitted in case of unexpected error */
    private static final int MAX_COMMAND_SENDING_ATTEMPTS = 2;

    /** the CIS server host name or address */
    private final String m_serverHost;

    /** the CIS server port */
    private final int m_serverPort;

    /** the underlying CIS client */
    private CISClient m_cisClient;

    /**
     * Create an instance
     * @param serverHost the CIS server host name or address
     * @param serverPort the CIS server port
     */
    public CISClientManager(String serverHost, int serverPort) {
        // No connection is made here; the client is created lazily by the first sendCommand or
        // getServerVersion call.
        this.m_serverHost = serverHost;
        this.m_serverPort = serverPort;
        this.m_cisClient = null;
    }

    /**
     * Send the specified command to a CIS server. If an error occurs, the command is resent
     * once
     * @param command the command to send to the CIS
     * @throws IOException if an error occurs while sending the command or reading the result
     */
    public void sendCommand(Command command) throws IOException {
        // Holds the last failure. It is null once an attempt succeeds, which ends the loop. With
        // MAX_COMMAND_SENDING_ATTEMPTS at 2, the command is sent at most twice.
        IOException commandException;
        int attemptCount = 0;
        do {
            attemptCount++;
            try {
                // Inside the try so that a failure to create or start the client also counts as a
                // failed attempt.
                CISClient cisClient = getCISClient();
                cisClient.sendCommand(command);

                // no error
                //-----------
                commandException = null;
            } catch (IOException exception) {

                DfLogger.error(this, "Error while sending a command to server " +
                        "(command=" + command + ", attempt=" + attemptCount + ")", null, exception);
                commandException = exception;
                // Any failure discards the client, so the next attempt, or the next call, connects
                // anew.
                stopClient();

                // we check if we try to resend the command
                //-------------------------------------------
                if (attemptCount < MAX_COMMAND_SENDING_ATTEMPTS) {
                    if (Logger.isDebugEnabled(this)) {
                        Logger.logDebug(this,
                                "Waiting before next attempt to send command " +
                                "(command=" + command + ", attempt=" + (attemptCount + 1) + ")");
                    }
                } else {
                    if (Logger.isDebugEnabled(this)) {
                        Logger.logDebug(this,
                                "No more attempt to send command " +
                                "(command=" + command + ", attempt=" + (attemptCount + 1) + ")");
                    }
                    // Leaves the loop with commandException still set, so it is rethrown below.
                    // Only the last failure reaches the caller; the earlier one is only logged.
                    break;
                }
            }
        } while (commandException != null);

        // no more attempts: throw exception
        //-------------------------------------------
        if (commandException != null) {
            throw commandException;
        }
    }

    /**
     * Get the command version that the CIS server states, connecting to it if needed
     * @return the server's maximum command version
     * @throws IOException if an error occurs while connecting to the server
     */
    public int getServerVersion() throws IOException {
        // Not retried: an IOException reaches the caller, and the current client is kept.
        return getCISClient().getServerVersion();
    }

    /**
     * Release the member resources
     */
    public void release() {
        // A later sendCommand or getServerVersion connects again.
        stopClient();
    }

    /**
     * Try to stop the underlying CIS client
     */
    private synchronized void stopClient() {
        if (m_cisClient != null) {
            m_cisClient.stop();
            m_cisClient = null;
        }
    }

    /**
     * Get the underlying CIS client
     * @return the CISClient to provide the server with commands
     * @throws IOException if an error occurs while creating the {@link CISClient}
     */
    private synchronized CISClient getCISClient() throws IOException {
        // This method and stopClient share the instance lock, so two threads cannot each create a
        // client for the same manager.
        if (m_cisClient == null) {
            m_cisClient = new CISClient(m_serverHost, m_serverPort);
            m_cisClient.start();
        }
        return m_cisClient;
    }
}
