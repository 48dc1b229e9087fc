package com.elrorio.inet.pop;

/**
 * Thrown when a POP3 connection fails or the server answers a command with an error reply.
 */
public class PopException extends Exception {

    /**
     * Creates an PopException with the given message.
     *
     * @param message the message, for a refused command the server's reply
     */
    public PopException(String message) {
        super(message);
    }

    /**
     * Creates an PopException with the given message and cause.
     *
     * @param message the message
     * @param cause   the exception that caused this one
     */
    public PopException(String message, Throwable cause) {
        super(message, cause);
    }
}
