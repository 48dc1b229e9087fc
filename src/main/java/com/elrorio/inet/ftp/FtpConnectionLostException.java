package com.elrorio.inet.ftp;

/**
 * Signals that the control connection broke while a command or reply was under way.
 */
public class FtpConnectionLostException extends FtpException {

    public FtpConnectionLostException(String message, Throwable cause) {
        super(message, cause);
    }
}
