/*
 * Turns a received authentication failure message into an exception. The exception carries the
 * message's list of authentication methods and its partial-success flag, both taken from the
 * message when it is constructed.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthFailure;
import com.elrorio.util.Preconditions;

public class RequestFailureException extends AuthenticationException {

    private String[] authenticationList;
    private boolean partial;

    public RequestFailureException(SshMsgUserauthFailure message) {
        Preconditions.checkNotNull(message);
        authenticationList = message.getAuthenticationList();
        partial = message.partialSuccess();
    }

    public String[] getAuthenticationList() {
        return authenticationList;
    }

    public boolean partialSuccess() {
        return partial;
    }

}
