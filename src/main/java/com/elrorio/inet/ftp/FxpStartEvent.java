package com.elrorio.inet.ftp;

/**
 * Fired when an FXP file transfer starts.
 */
public class FxpStartEvent extends FxpEvent {

    public FxpStartEvent(Ftp source, Ftp dest, String remoteFilename) {
        super(source, dest, remoteFilename);
    }
}
