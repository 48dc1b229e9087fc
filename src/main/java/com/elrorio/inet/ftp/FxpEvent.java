package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * An event of one FXP file transfer between two servers; its source is the source server's session.
 */
public abstract class FxpEvent extends EventObject {

    private final Ftp dest;
    private final String remoteFilename;

    protected FxpEvent(Ftp source, Ftp dest, String remoteFilename) {
        super(source);
        this.dest = dest;
        this.remoteFilename = remoteFilename;
    }

    public Ftp getDest() {
        return dest;
    }

    public String getRemoteFilename() {
        return remoteFilename;
    }
}
