package com.elrorio.inet.ssh.transport.messages;

/**
 * Handles the messages of the transport layer that may come at any time.
 */
public interface TransportMessageDispatcher {

    boolean onSshMsgIgnore(SshMsgIgnore message);

    boolean onSshMsgDebug(SshMsgDebug message);

    boolean onSshMsgUnknown(SshMsgUnknown message);
}
