package com.elrorio.inet.mime;

/** Raised when a Mime message or header cannot be parsed or built. */
public class MimeException extends Exception {

    public MimeException(String message) {
        super(message);
    }

    public MimeException(String message, Throwable cause) {
        super(message, cause);
    }
}
