package com.elrorio.inet.ipclientssl;

import com.elrorio.inet.ipclient.IpClient;

import java.io.IOException;

import javax.net.ssl.SSLContext;

/**
 * A TCP client over implicit TLS: connects like {@link IpClient} and shakes hands at once,
 * trusting the server and authenticating the client as {@link SecureSocket} does.
 */
public class IpClientSsl extends IpClient {

    private final SecureSocket secure;

    /**
     * Creates a client for the given host and port.
     *
     * @param host           the host
     * @param port           the port
     * @param connectTimeout the connect timeout in milliseconds
     * @param sslContext     the SSL context to use, or null for the default one
     */
    public IpClientSsl(String host, int port, int connectTimeout, SSLContext sslContext) {
        super(host, port, connectTimeout);
        this.secure = new SecureSocket(null, sslContext);
    }

    /**
     * Sets the PEM files of the certificates the server is trusted by.
     *
     * @param certificateFile  the server's certificate (chain) file
     * @param caFile           the CA certificate file
     * @param intermediateFile the intermediate certificate file, or null
     */
    public void setServerCertificates(String certificateFile, String caFile, String intermediateFile) {
        secure.setServerCertificates(certificateFile, caFile, intermediateFile);
    }

    /**
     * Sets the client's PEM certificate and PKCS#8 private key.
     *
     * @param certificateFile the certificate (chain) file
     * @param keyFile         the private key file
     * @param password        the key's password, or null for a key that is not encrypted
     */
    public void setClientCertificates(String certificateFile, String keyFile, String password) {
        secure.setClientCertificates(certificateFile, keyFile, password);
    }

    /**
     * Connects to the host and shakes hands over TLS.
     *
     * @throws IOException if the connection or the handshake fails
     */
    public void connect() throws IOException {
        super.connect();
        socket = secure.getSocket(socket);
    }
}
