package com.elrorio.inet.ftp;

/**
 * Fired when the control connection to a server is open.
 */
public class FtpConnectedEvent extends FtpEvent {

    private final String host;

    /**
     * @param source Object firing the event.
     * @param host Host name of the server.
     */
    public FtpConnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void accept(FtpListener listener) {
        listener.connected(this);
    }
}
