package com.elrorio.inet.ftp;

/**
 * Fired when a reply has been read from the server.
 */
public class FtpResponseEvent extends FtpEvent {

    private final String response;

    /**
     * @param source Object firing the event.
     * @param response The whole reply text.
     */
    public FtpResponseEvent(Object source, String response) {
        super(source);
        this.response = response;
    }

    public String getResponse() {
        return response;
    }

    public void accept(FtpListener listener) {
        listener.response(this);
    }
}
