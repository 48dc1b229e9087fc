/*
 * Holds the text of an error the other side reported; a null text is refused, though an empty one
 * passes.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Preconditions;

/**
 * The other side reports an error (code 1).
 */
public class ErrorMessage extends Message {

    private final String message;

    public ErrorMessage(String message) {
        Preconditions.checkNotNull(message);
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
