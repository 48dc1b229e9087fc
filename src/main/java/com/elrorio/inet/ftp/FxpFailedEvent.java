package com.elrorio.inet.ftp;

/**
 * Fired when one side of an FXP file transfer has failed.
 */
public class FxpFailedEvent extends FxpEvent {

    private final Exception exception;

    public FxpFailedEvent(Ftp source, Ftp dest, String remoteFilename, Exception exception) {
        super(source, dest, remoteFilename);
        this.exception = exception;
    }

    public Exception getException() {
        return exception;
    }
}
