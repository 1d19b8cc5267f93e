package com.seldevia.cis.service.internal.communication;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * Object receiving socket connection from a ConnectionReceiver.
 */
interface ConnectionListener {

    /**
     * Called on the accepting thread, so blocking here delays the next accept.
     */
    void receiveConnection(InputStream inputStream, OutputStream outputStream);
}
