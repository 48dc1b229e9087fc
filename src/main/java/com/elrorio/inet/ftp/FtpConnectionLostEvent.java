package com.elrorio.inet.ftp;

/**
 * Fired when the control connection is found broken.
 */
public class FtpConnectionLostEvent extends FtpEvent {

    private final String host;

    /**
     * @param source Object firing the event.
     * @param host Host name of the server.
     */
    public FtpConnectionLostEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void accept(FtpListener listener) {
        listener.connectionLost(this);
    }
}
