package com.elrorio.inet.ssh.transport;

import com.elrorio.util.LogLevel;
import com.elrorio.util.Logger2;

import java.io.PrintStream;

/**
 * The logger of an SSH connection.
 */
public class SshLogger extends Logger2 {

    public SshLogger(LogLevel level, PrintStream stream) {
        super(level, stream);
    }
}
