/*
 * Signals a failed or refused SSH user authentication as an IOException.
 */
package com.elrorio.inet.ssh.authentication;

import java.io.IOException;

public class AuthenticationException extends IOException {

    public AuthenticationException() {
    }

    public AuthenticationException(String message) {
        super(message);
    }
}
