package com.elrorio.inet.telnet;

import java.io.IOException;

/**
 * Thrown when a telnet connection cannot be made.
 */
public class TelnetException extends IOException {

    public TelnetException(Throwable cause) {
        super(cause);
    }
}
