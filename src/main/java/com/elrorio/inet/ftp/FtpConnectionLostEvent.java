package com.elrorio.inet.ftp;

/**
 * Fired when the control connection is found broken.
 */
public class FtpConnectionLostEvent extends FtpHostEvent {

    public FtpConnectionLostEvent(Object source, String host) {
        super(source, host);
    }

    public void accept(FtpListener listener) {
        listener.connectionLost(this);
    }
}
