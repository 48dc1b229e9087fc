package com.elrorio.inet.ssh.util.keyreader;

import java.io.IOException;

/**
 * Thrown when a private key file is not in the format read, or cannot be decrypted.
 *
 */
public class FormatException extends IOException {

    /**
     * Constructs with the specified detail message.
     *
     * @param message
     *            the detail message
     */
    public FormatException(String message) {
        super(message);
    }
}
