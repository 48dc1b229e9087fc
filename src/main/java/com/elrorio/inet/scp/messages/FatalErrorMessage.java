package com.elrorio.inet.scp.messages;

/**
 * The other side reports an error that ends the transfer (code 2).
 */
public final class FatalErrorMessage extends ErrorMessage {

    public FatalErrorMessage(String message) {
        super(message);
    }
}
