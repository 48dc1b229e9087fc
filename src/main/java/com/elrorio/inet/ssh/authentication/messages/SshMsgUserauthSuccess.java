/*
 * Message 52, the server's acceptance of authentication; it has no fields, so readFrom reads
 * nothing from the stream.
 */
package com.elrorio.inet.ssh.authentication.messages;

import com.elrorio.inet.ssh.transport.Message;

import java.io.InputStream;

public final class SshMsgUserauthSuccess extends Message {

    public static final int TYPE = 52;

    public static SshMsgUserauthSuccess readFrom(InputStream in) {
        return new SshMsgUserauthSuccess();
    }

    public SshMsgUserauthSuccess() {
        super(SshMsgUserauthSuccess.TYPE);
    }
}
