package com.elrorio.inet.ipclient;

import com.elrorio.inet.util.TimedSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * A TCP client: connects to a host, directly or through a proxy, with connect and read timeouts,
 * and gives the connection's streams. The socket can be replaced, e.g. by a TLS socket laid over it.
 */
public class IpClient {

    /** The host to connect to. */
    protected String host;

    /** The port to connect to. */
    protected int port;

    /** The connect timeout in milliseconds; 0 waits without limit. */
    protected int connectTimeout;

    /** The read timeout in milliseconds; 0 waits without limit. */
    protected int readTimeout;

    /** The proxy host, or null to connect directly. */
    protected String proxyHost;

    /** The proxy port. */
    protected int proxyPort;

    /** The proxy user name. */
    protected String proxyUsername;

    /** The proxy password. */
    protected String proxyPassword;

    /** The proxy type, as {@link TimedSocket} takes it. */
    protected String proxyType;

    /** The connected socket. */
    protected Socket socket;

    /**
     * Creates a client for the given host and port.
     *
     * @param host           the host
     * @param port           the port
     * @param connectTimeout the connect timeout in milliseconds
     */
    public IpClient(String host, int port, int connectTimeout) {
        this.host = host;
        this.port = port;
        this.connectTimeout = connectTimeout;
    }

    /**
     * Sets the proxy to connect through.
     *
     * @param proxyHost the proxy host
     * @param proxyPort the proxy port
     */
    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the credentials for the proxy.
     *
     * @param username the user name
     * @param password the password
     */
    public void setProxyAuthentication(String username, String password) {
        this.proxyUsername = username;
        this.proxyPassword = password;
    }

    /**
     * Sets the proxy type.
     *
     * @param proxyType the proxy type
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Sets the read timeout.
     *
     * @param readTimeout the timeout in milliseconds
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Connects to the host, through the proxy when one is set.
     *
     * @throws IOException if the connection fails
     */
    public void connect() throws IOException {
        Socket s;
        if (proxyHost != null) {
            s = TimedSocket.getSocket(host, port, connectTimeout, proxyHost, proxyPort, proxyUsername, proxyPassword, proxyType);
        } else {
            s = new Socket();
            s.connect(new InetSocketAddress(host, port), connectTimeout);
        }
        s.setSoTimeout(readTimeout);
        socket = s;
    }

    /**
     * Closes the connection.
     *
     * @throws IOException if closing fails
     */
    public void disconnect() throws IOException {
        if (socket != null) {
            socket.close();
            socket = null;
        }
    }

    /**
     * Returns the connected socket.
     *
     * @return the socket
     */
    public Socket getSocket() {
        return socket;
    }

    /**
     * Replaces the socket, e.g. by a TLS socket laid over the connected one.
     *
     * @param socket the new socket
     */
    public void setSocket(Socket socket) {
        this.socket = socket;
    }

    /**
     * Returns the stream from the host.
     *
     * @return the input stream
     * @throws IOException if the socket is closed
     */
    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    /**
     * Returns the stream to the host.
     *
     * @return the output stream
     * @throws IOException if the socket is closed
     */
    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }
}
