package com.elrorio.inet.ftp;

/**
 * Fired when the session has left the server.
 */
public class FtpDisconnectedEvent extends FtpEvent {

    private final String host;

    /**
     * @param source Object firing the event.
     * @param host Host name of the server.
     */
    public FtpDisconnectedEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }

    public void accept(FtpListener listener) {
        listener.disconnected(this);
    }
}
