package com.elrorio.inet.smtp;

/**
 * Thrown when an SMTP connection fails or the server answers a command with an error reply.
 */
public class SmtpException extends Exception {

    /**
     * Creates an SmtpException with the given message.
     *
     * @param message the message, for a refused command the server's reply
     */
    public SmtpException(String message) {
        super(message);
    }

    /**
     * Creates an SmtpException with the given message and cause.
     *
     * @param message the message
     * @param cause   the exception that caused this one
     */
    public SmtpException(String message, Throwable cause) {
        super(message, cause);
    }
}
