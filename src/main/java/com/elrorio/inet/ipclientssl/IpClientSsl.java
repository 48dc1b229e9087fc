package com.elrorio.inet.ipclientssl;

import com.elrorio.inet.ipclient.IpClient;

import java.io.IOException;

import javax.net.ssl.SSLContext;

/**
 * A TCP client over implicit TLS: connects like {@link IpClient} and shakes hands at once,
 * trusting the server and authenticating the client as {@link SecureSocket} does.
 */
public class IpClientSsl extends IpClient {

    private final SSLContext sslContext;
    private String serverCertificate;
    private String serverCaCertificate;
    private String serverIntermediateCertificate;
    private String clientCertificate;
    private String clientPrivateKey;
    private String clientKeyPassword;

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
        this.sslContext = sslContext;
    }

    /**
     * Sets the PEM files of the certificates the server is trusted by.
     *
     * @param certificateFile  the server's certificate (chain) file
     * @param caFile           the CA certificate file
     * @param intermediateFile the intermediate certificate file, or null
     */
    public void setServerCertificates(String certificateFile, String caFile, String intermediateFile) {
        this.serverCertificate = certificateFile;
        this.serverCaCertificate = caFile;
        this.serverIntermediateCertificate = intermediateFile;
    }

    /**
     * Sets the client's PEM certificate and PKCS#8 private key.
     *
     * @param certificateFile the certificate (chain) file
     * @param keyFile         the private key file
     * @param password        the key's password, or null for a key that is not encrypted
     */
    public void setClientCertificates(String certificateFile, String keyFile, String password) {
        this.clientCertificate = certificateFile;
        this.clientPrivateKey = keyFile;
        this.clientKeyPassword = password;
    }

    /**
     * Connects to the host and shakes hands over TLS.
     *
     * @throws IOException if the connection or the handshake fails
     */
    public void connect() throws IOException {
        super.connect();
        SecureSocket secure = new SecureSocket(socket, sslContext);
        if (serverCertificate != null) {
            secure.setServerCertificates(serverCertificate, serverCaCertificate, serverIntermediateCertificate);
        }
        if (clientCertificate != null) {
            secure.setClientCertificates(clientCertificate, clientPrivateKey, clientKeyPassword);
        }
        socket = secure.getSocket();
    }
}
