/*
 * Opens a session channel with no type-specific fields and sends one request on it, to start a
 * subsystem or run a command. Each request's only field is the name or command, encoded by string.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;

import java.io.IOException;

/**
 * A session channel (RFC 4254, 6) that runs a subsystem or a command.
 */
public class SessionClient extends Channel {

    public static final String CHANNEL_TYPE = "session";

    /**
     * Blocks until the server confirms or refuses; a refusal throws ConnectionException.
     */
    public static SessionClient create(long windowSize, int packetSize, Connection connection) throws IOException, ConnectionException {
        SessionClient session = new SessionClient(connection, windowSize, packetSize);
        session.open(CHANNEL_TYPE, new byte[0]);
        return session;
    }

    protected SessionClient(Connection connection, long windowSize, int packetSize) {
        super(connection, windowSize, packetSize);
    }

    /** Starts the subsystem, such as "sftp", on this session. */
    public void startSubsystem(String name, boolean wantReply) throws IOException, ConnectionException {
        // With wantReply, waits for the answer and throws on refusal or close.
        sendRequest("subsystem", wantReply, string(name));
    }

    /** Runs the command on this session. */
    public void executeCommand(String command, boolean wantReply) throws IOException, ConnectionException {
        sendRequest("exec", wantReply, string(command));
    }

    /**
     * Encodes the value as an SSH string, the request's only field.
     */
    private static byte[] string(String value) throws IOException {
        SshWriter writer = new SshWriter();
        writer.writeString(value);
        return writer.toByteArray();
    }
}
