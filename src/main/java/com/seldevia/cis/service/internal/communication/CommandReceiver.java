package com.seldevia.cis.service.internal.communication;

import com.seldevia.cis.service.internal.command.InternalCommand;

/**
 * Object receiving commands read from a remote peer.
 */
interface CommandReceiver {

    /**
     * Process a command received from the remote peer.  It should either be a command
     * or a response to an already sent command.
     * The specified client ID indicates which client this command comes from.
     * @param commandServerClientId a value identifying the client that sent the command
     *        at the source of this method call.
     * @param command the received command
     */
    void receiveCommand(int commandServerClientId, InternalCommand command);

    // ===========================================================================

    /**
     * Notify that the commands that were sent to the command receiver might not be
     * received.
     * @param commandServerClientId The client ID of the disconnected client
     */
    void notifyDisconnection(int commandServerClientId);
}
