package com.elrorio.inet.ssh.connection;

import java.io.IOException;

/**
 * A request of the connection layer was refused, or the connection ended.
 */
public class ConnectionException extends IOException {

    public ConnectionException(String message) {
        super(message);
    }
}
