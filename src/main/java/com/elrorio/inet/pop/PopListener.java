package com.elrorio.inet.pop;

import java.util.EventListener;

/**
 * Receives the connected and disconnected events of a POP3 client.
 */
public interface PopListener extends EventListener {

    /**
     * Called when the client has connected to the server and logged in.
     *
     * @param pop the client
     */
    void popConnected(Pop pop);

    /**
     * Called when the client has disconnected from the server.
     *
     * @param pop the client
     */
    void popDisconnected(Pop pop);
}
