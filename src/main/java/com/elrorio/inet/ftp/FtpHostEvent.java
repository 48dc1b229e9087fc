package com.elrorio.inet.ftp;

/**
 * An event about the connection to a server.
 */
public abstract class FtpHostEvent extends FtpEvent {

    private final String host;

    /**
     * @param source Object firing the event.
     * @param host Host name of the server.
     */
    protected FtpHostEvent(Object source, String host) {
        super(source);
        this.host = host;
    }

    public String getHost() {
        return host;
    }
}
