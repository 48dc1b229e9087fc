package com.elrorio.inet.sftp;

import java.io.IOException;

/**
 * An SFTP request failed, or a packet could not be read.
 */
public class SftpException extends IOException {

    private final Exception exception;

    public SftpException(String message) {
        this(message, null);
    }

    public SftpException(String message, Exception exception) {
        super(message, exception);
        this.exception = exception;
    }

    /** The exception that caused this one, if any. */
    public Exception getException() {
        return exception;
    }
}
