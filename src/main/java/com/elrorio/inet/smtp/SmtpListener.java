package com.elrorio.inet.smtp;

import java.util.EventListener;

/**
 * Receives the connected and disconnected events of an SMTP client.
 */
public interface SmtpListener extends EventListener {

    /**
     * Called when the client has connected to the server.
     *
     * @param hostname the server's host name
     */
    void smtpConnected(String hostname);

    /**
     * Called when the client has disconnected from the server.
     *
     * @param hostname the server's host name
     */
    void smtpDisconnected(String hostname);
}
