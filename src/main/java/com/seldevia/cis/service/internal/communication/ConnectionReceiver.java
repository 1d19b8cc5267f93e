/*
 * Binds a server socket on the given port, retrying while the port is in use, then accepts
 * connections one after another on a daemon thread and hands each socket's streams to the
 * listener. Accepted sockets are kept so they can be closed when the loop ends. stop sets the flag
 * and closes the server socket, which makes a blocked accept throw and lets the loop exit.
 */
package com.seldevia.cis.service.internal.communication;

import com.seldevia.cis.shared.log.Logger;

import java.io.IOException;
import java.net.BindException;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Generate sockets for connection received from a socket server.
 */
class ConnectionReceiver implements Runnable {

    /**
     * With the delay below, binding can take up to 5 attempts, about 25 seconds in all, before the
     * first BindException is thrown.
     */
    private static final int MAX_SERVER_SOCKET_CREATION_ATTEMPTS = 5;
    private static final long SERVER_SOCKET_CREATION_FAILED_DELAY = 5000;

    private final ConnectionListener m_connectionListener;
    private final ServerSocket m_serverSocket;
    /**
     * Every accepted socket, closed together by close once the accept loop ends.
     */
    private final Collection<Socket> m_sockets;
    /**
     * volatile because stop is called from another thread than the accept loop that reads it.
     */
    private volatile boolean m_stopped;

    // ===========================================================================

    ConnectionReceiver(int port, ConnectionListener connectionListener) throws IOException {
        m_connectionListener = connectionListener;
        // May block for the full retry time when the port stays in use.
        m_serverSocket = createServerSocket(port);
        m_stopped = false;
        m_sockets = new ArrayList<Socket>(MAX_SERVER_SOCKET_CREATION_ATTEMPTS);
    }

    // ===========================================================================

    public void start() {
        Thread connectionReceiverThread = new Thread(this);
        connectionReceiverThread.setName("Connection receiver");
        connectionReceiverThread.setDaemon(true);
        connectionReceiverThread.start();
    }

    // ===========================================================================

    public void stop() {
        m_stopped = true;
        // Closing the server socket makes a blocked accept throw; because the flag is already set,
        // that error is not logged.
        closeServerSocket();
    }

    // ===========================================================================

    /**
     * For each connection request from a remote client, make it issue a new Socket
     * and pass it to the associated connection listener.
     */
    public void run() {
        try {
            while (!m_stopped) {
                try {
                    Socket s = m_serverSocket.accept();
                    m_sockets.add(s);
                    // The listener runs on this thread, so the next accept waits until it returns.
                    m_connectionListener.receiveConnection(s.getInputStream(), s.getOutputStream());
                } catch (IOException e) {
                    if (!m_stopped) {
                        Logger.logError(this, "IO error when receiving a connexion from a remote client", e);
                    }
                }
            }
            // Reached only after stop, which closes the server socket and every socket accepted so
            // far.
            close();
        } catch(Throwable t) {
            Logger.logError(this, "Uncaught exception in ConnectionReceiver.", t);
        }
    }

    // ===========================================================================

    private static ServerSocket createServerSocket(int port) throws IOException {
        // The first failure is kept and is the one thrown after the last attempt.
        BindException bindException = null;

        int attemptCount = 0;
        while (attemptCount < MAX_SERVER_SOCKET_CREATION_ATTEMPTS) {
            try {
                // Only BindException is retried; any other IOException leaves at once.
                return new ServerSocket(port);
            } catch (BindException e) {
                if (bindException == null) {
                    bindException = e;
                }

                // retry after a delay, up to a fixed number of attempts
                synchronized (ConnectionReceiver.class) {
                    try {
                        // A timed wait on the class monitor serves as a 5 second pause between
                        // attempts.
                        ConnectionReceiver.class.wait(SERVER_SOCKET_CREATION_FAILED_DELAY);
                    } catch (InterruptedException e1) {
                        // Interruption during the pause ends the retries as an IOException that
                        // keeps the original cause.
                        IOException th = new IOException(e1.getMessage());
                        th.initCause(e1);
                        throw th;
                    }
                    attemptCount++;
                }
            }
        }
        throw bindException;
    }

    // ===========================================================================

    private void close() {
        closeServerSocket();

        for (Socket socket : m_sockets) {
            try {
                socket.close();
            } catch (IOException e) {
                Logger.logError(this, "IO error when closing a socket", e);
            }
        }
        m_sockets.clear();
    }

    // ===========================================================================

    private void closeServerSocket() {
        // Both stop and close call this, so the check keeps the second call from closing and
        // logging again.
        if (!m_serverSocket.isClosed()) {
            if (Logger.isDebugEnabled(this)) {
                Logger.logDebug(this, "Connection receiver closing socket server");
            }

            try {
                m_serverSocket.close();
            } catch (IOException e) {
                Logger.logError(this, "IO error when closing the socket server", e);
            }
        }
    }

    // ===========================================================================
}
