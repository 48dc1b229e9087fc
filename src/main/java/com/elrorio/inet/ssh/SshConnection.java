/*
 * Opens a TCP socket to the host and port of the parameters, then runs the transport's key
 * exchange over the socket's streams. It asks for the user-auth service and runs the parameters'
 * authentication request for the connection service. Only after that succeeds is a
 * ConnectionClient built over the transport. Any IOException along the way disconnects before
 * being rethrown. connect and disconnect are synchronized and share the socket and transport
 * fields, and connect may run only while socket is null.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.authentication.AuthenticationException;
import com.elrorio.inet.ssh.authentication.AuthenticationRequest;
import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionConfiguration;
import com.elrorio.inet.ssh.transport.TransportClient;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A connection to an SSH server: opens the socket, runs the transport, authenticates the user of the
 * parameters and gives the {@link ConnectionClient} over the authenticated transport.
 */
public class SshConnection {

    public static final String USERAUTH_SERVICE = "ssh-userauth";
    public static final String CONNECTION_SERVICE = "ssh-connection";

    private final SshParameters parameters;
    private final ConnectionConfiguration configuration;
    private Socket socket;
    private TransportClient transport;
    private ConnectionClient connectionClient;

    public SshConnection(SshParameters parameters) {
        this(parameters, new ConnectionConfiguration());
    }

    public SshConnection(SshParameters parameters, ConnectionConfiguration configuration) {
        Preconditions.checkNotNull(parameters);
        Preconditions.checkNotNull(configuration);
        this.parameters = parameters;
        this.configuration = configuration;
    }

    /** Connects, exchanges keys and authenticates; a refused authentication throws the server's failure. */
    public synchronized void connect() throws IOException {
        // A second connect is refused until disconnect has set socket back to null.
        Preconditions.checkState(socket == null, null);
        socket = new Socket();
        try {
            // The timeout of the parameters bounds only the TCP connect, in milliseconds as
            // Socket.connect takes it; zero waits without limit.
            socket.connect(new InetSocketAddress(parameters.getHost(), parameters.getPort()), parameters.getTimeout());
            transport = new TransportClient(socket.getInputStream(), socket.getOutputStream(), configuration.createLogger());
            transport.connect();
            transport.requestService(USERAUTH_SERVICE);
            AuthenticationRequest request = parameters.getAuthenticationRequest();
            request.setUser(parameters.getUser());
            request.setServiceName(CONNECTION_SERVICE);
            request.setTransportSession(transport);
            request.execute();
            if (!request.isSuccessful()) {
                // An IOException kept by the request, such as a transport failure, is rethrown as
                // is; any other error, or none, becomes an AuthenticationException with no
                // message.
                throw request.getError() instanceof IOException ? (IOException) request.getError() : new AuthenticationException();
            }
            connectionClient = new ConnectionClient(transport, configuration);
        } catch (IOException e) {
            // disconnect copes with a null transport, so a failure before the transport exists
            // still closes the socket.
            disconnect();
            throw e;
        }
    }

    /** The connection layer: sessions, subsystems and tunnels. */
    public ConnectionClient getConnectionClient() {
        return connectionClient;
    }

    public TransportClient getTransport() {
        return transport;
    }

    public boolean isConnected() {
        // disconnect does not clear the transport field, so after a disconnect this answer comes
        // from transport.isClosed().
        return transport != null && !transport.isClosed();
    }

    public synchronized void disconnect() {
        if (transport != null) {
            transport.disconnect();
        }
        try {
            if (socket != null) {
                socket.close();
                socket = null;
            }
        } catch (IOException e) {
            // already closed
        }
    }
}
