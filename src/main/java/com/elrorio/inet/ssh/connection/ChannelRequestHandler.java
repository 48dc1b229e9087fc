package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.transport.Message;

/**
 * Answers the server's requests to open channels of one type; the answer returned, if any, is sent.
 */
public interface ChannelRequestHandler {

    Message handle(SshMsgChannelOpen message, Connection connection);
}
