package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * A TCP connection made by the server: a direct-tcpip channel (RFC 4254, 7.2).
 */
public class TcpChannel extends Channel {

    public static final String DIRECT_TYPE = "direct-tcpip";

    /** Opens a channel to the host and port of remote, as seen from the server, from originator's. */
    public static TcpChannel createDirect(int windowSize, int packetSize, ConnectionParameters remote,
                                          ConnectionParameters originator, Connection connection) throws IOException, ConnectionException {
        Preconditions.checkNotNull(remote);
        Preconditions.checkNotNull(originator);
        SshWriter data = new SshWriter();
        data.writeString(remote.getHost());
        data.writeInt(remote.getPort());
        data.writeString(originator.getHost());
        data.writeInt(originator.getPort());
        TcpChannel channel = new TcpChannel(connection, windowSize, packetSize);
        channel.open(DIRECT_TYPE, data.toByteArray());
        return channel;
    }

    protected TcpChannel(Connection connection, long windowSize, int packetSize) {
        super(connection, windowSize, packetSize);
    }
}
