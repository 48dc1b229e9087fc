package com.elrorio.inet.ftp;

/**
 * Signals a failed FTP operation: an error reply, a broken connection or a local I/O fault.
 */
public class FtpException extends Exception {

    public FtpException(String message) {
        super(message);
    }

    public FtpException(String message, Throwable cause) {
        super(message, cause);
    }

    public FtpException(Throwable cause) {
        super(cause);
    }
}
