package com.elrorio.inet.ipclientssh;

import com.elrorio.inet.ssh.SessionRequest;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.util.ConnectionParameters;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A TCP client through an SSH tunnel: logs in to the SSH server, opens a direct-tcpip channel
 * from there to the host and port, and gives that channel's streams.
 */
public class IpClientSsh {

    private final SshParameters sshParameters;
    private final String host;
    private final int port;
    private final int timeout;
    private SshConnection connection;
    private Channel channel;

    /**
     * Creates a client that reaches host and port through the SSH server.
     *
     * @param sshParameters the SSH server and the login to it
     * @param host          the host, as the SSH server sees it
     * @param port          the port
     * @param timeout       the timeout in milliseconds
     */
    public IpClientSsh(SshParameters sshParameters, String host, int port, int timeout) {
        this.sshParameters = sshParameters;
        this.host = host;
        this.port = port;
        this.timeout = timeout;
    }

    /**
     * Logs in to the SSH server and opens the channel to the host.
     *
     * @throws IOException if the login or the channel is refused
     */
    public void connect() throws IOException {
        connection = new SshConnection(sshParameters);
        connection.connect();
        try {
            channel = connection.getConnectionClient().openRemoteConnection((int) SessionRequest.DEFAULT_WINDOW_SIZE,
                    SessionRequest.DEFAULT_PACKET_SIZE, new ConnectionParameters(host, port, timeout));
        } catch (IOException e) {
            connection.disconnect();
            throw e;
        }
    }

    /**
     * Closes the channel and the SSH connection.
     *
     * @throws IOException if closing the channel fails
     */
    public void disconnect() throws IOException {
        try {
            channel.close();
        } finally {
            connection.disconnect();
        }
    }

    /**
     * Returns the stream from the host.
     *
     * @return the channel's input stream
     */
    public InputStream getInputStream() {
        return channel.getInputStream();
    }

    /**
     * Returns the stream to the host.
     *
     * @return the channel's output stream
     */
    public OutputStream getOutputStream() {
        return channel.getOutputStream();
    }
}
