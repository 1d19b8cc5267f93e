package com.seldevia.cis.service.internal.communication;

/**
 * Interface to be implemented by objects that wish to be notified
 * about command version downgrades that occur with a client or a
 * server.
 *
 */
public interface NegotiatedVersionListener {

    /**
     * Called to notify this listener of the negotiated version that has actually
     * been chosen for the client/server communication.
     * @param negotiatedVersion the negotiated version
     */
    public void setNegotiatedVersion(int negotiatedVersion);
}
