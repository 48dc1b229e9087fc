package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;

import java.io.IOException;

/**
 * Reads one kind of message from a payload whose type byte has been read; a message's static <code>readFrom</code>.
 */
public interface MessageReader {

    Message readFrom(SshReader in) throws IOException;
}
