package com.elrorio.inet.ssh.util;

import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.authentication.PasswordAuthenticationRequest;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Preconditions;

/**
 * Where an SSH connection goes and how it authenticates: the server's host and port, the user, and a password
 * or another authentication request (such as one by key).
 */
public class SshParameters extends ConnectionParameters {

    private final User user;
    private final AuthenticationRequest authenticationRequest;

    public SshParameters(String host, int port, String userName, String password) {
        this(host, port, 0, userName, new PasswordAuthenticationRequest(password));
    }

    public SshParameters(String host, int port, int timeout, String userName, AuthenticationRequest authenticationRequest) {
        super(host, port, timeout);
        Preconditions.checkNotNull(host);
        Preconditions.checkNotNull(authenticationRequest);
        this.user = new User(userName);
        this.authenticationRequest = authenticationRequest;
    }

    public User getUser() {
        return user;
    }

    /** The authentication to run, a fresh copy for each connection. */
    public AuthenticationRequest getAuthenticationRequest() {
        return (AuthenticationRequest) authenticationRequest.clone();
    }
}
