package com.elrorio.inet.ftp;

/**
 * Fired when the control connection to a server is open.
 */
public class FtpConnectedEvent extends FtpHostEvent {

    public FtpConnectedEvent(Object source, String host) {
        super(source, host);
    }

    public void accept(FtpListener listener) {
        listener.connected(this);
    }
}
