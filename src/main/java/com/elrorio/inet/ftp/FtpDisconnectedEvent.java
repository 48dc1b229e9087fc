package com.elrorio.inet.ftp;

/**
 * Fired when the session has left the server.
 */
public class FtpDisconnectedEvent extends FtpHostEvent {

    public FtpDisconnectedEvent(Object source, String host) {
        super(source, host);
    }

    public void accept(FtpListener listener) {
        listener.disconnected(this);
    }
}
