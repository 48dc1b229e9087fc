package com.elrorio.inet.ftp;

import java.util.Enumeration;

/**
 * Fired when a directory listing has been read.
 */
public class FtpListingEvent extends FtpEvent {

    private final Enumeration files;

    /**
     * @param source Object firing the event.
     * @param files The FtpFiles listed.
     */
    public FtpListingEvent(Object source, Enumeration files) {
        super(source);
        this.files = files;
    }

    public Enumeration getFiles() {
        return files;
    }

    public void accept(FtpListener listener) {
        listener.listing(this);
    }
}
