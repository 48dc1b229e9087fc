/*
 * Sends the user's password through the shared user-auth exchange.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * Authentication by password (RFC 4252, 8).
 */
public class PasswordAuthenticationRequest extends AbstractAuthenticationRequest {

    private final String password;

    public PasswordAuthenticationRequest(String password) {
        Preconditions.checkNotNull(password);
        this.password = password;
    }

    protected String getMethodName() {
        return "password";
    }

    protected byte[] getMethodData() throws IOException {
        SshWriter data = new SshWriter();
        // FALSE marks a plain login rather than a password change, so only the password string
        // follows.
        data.writeBoolean(false);
        data.writeString(password);
        return data.toByteArray();
    }
}
