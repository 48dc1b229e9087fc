package com.elrorio.inet.ftp;

/**
 * Fired when an FXP file transfer has ended.
 */
public class FxpEndEvent extends FxpEvent {

    public FxpEndEvent(Ftp source, Ftp dest, String remoteFilename) {
        super(source, dest, remoteFilename);
    }
}
