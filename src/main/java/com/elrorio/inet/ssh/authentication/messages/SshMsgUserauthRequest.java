/*
 * Message 50 of the user-auth protocol. Its body is the user, service and method names as SSH
 * strings, then the method's fields written raw, because the authentication requests pass them in
 * already encoded.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * Asks to authenticate a user for a service by a method, with the method's own fields after the method name.
 */
public final class SshMsgUserauthRequest extends Message {

    public static final int TYPE = 50;

    private final String userName;
    private final String serviceName;
    private final String methodName;
    private final byte[] methodData;

    public SshMsgUserauthRequest(String userName, String serviceName, String methodName, byte[] methodData) {
        super(SshMsgUserauthRequest.TYPE);
        Preconditions.checkNotNull(userName);
        Preconditions.checkNotNull(serviceName);
        Preconditions.checkNotNull(methodName);
        Preconditions.checkNotNull(methodData);
        this.userName = userName;
        this.serviceName = serviceName;
        this.methodName = methodName;
        this.methodData = methodData;
    }

    public void writeTo(SshWriter out) throws IOException {
        super.writeTo(out);
        out.writeString(userName);
        out.writeString(serviceName);
        out.writeString(methodName);
        // Written without a length prefix, so the bytes must already be the method's encoded
        // fields; an empty array adds nothing.
        out.write(methodData);
    }
}
