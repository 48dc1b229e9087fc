package com.elrorio.inet.popssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.pop.Pop;
import com.elrorio.inet.pop.PopException;

import java.io.BufferedInputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;

import javax.net.ssl.SSLContext;

public class PopSsl extends Pop {
    private IpClient ipClient = null;
    private SSLContext sslContext = null;
    private String clientCertificate = null;
    private String clientPrivateKey = null;
    private String clientKeyPassword = null;
    private String serverCertificate = null;
    private String serverCaCertificate = null;
    private String serverIntermediateCertificate = null;
    private int connectionType = IMPLICIT_SSL;
    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE = decode("");
    private String proxyHost = null;
    private int proxyPort = DEFAULT_PROXY_PORT;
    private String proxyUsername = null;
    private String proxyPassword = null;
    private String proxyType = DEFAULT_PROXY_TYPE;

    public static final int IMPLICIT_SSL = 0;
    public static final int STARTTLS = 1;
    public static final int DEFAULT_PORT = 995;

    private static final String[] STRINGS = {decode(""), decode(""), decode("")};

    /**
     * Creates and returns a new PopSsl instance using default port
     * {@value DEFAULT_PORT}.
     *
     * @param hostname remote hostname
     * @param username user name to log in
     * @param password user password
     */
    public PopSsl(String hostname, String username, String password) {
        this(hostname, DEFAULT_PORT, username, password);
    }

    /**
     * Creates and returns a new PopSsl instance for specified host with the SSL connection.
     *
     * @param hostname remote hostname
     * @param port     port
     * @param username user name to log in
     * @param password user password
     */
    public PopSsl(String hostname, int port, String username, String password) {
        super(hostname, username, password);
        setPort(port);
    }

    // string literals are stored XOR-masked and unmasked when the class is loaded
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 86;
                    break;
                case 1:
                    key = 106;
                    break;
                case 2:
                    key = 71;
                    break;
                case 3:
                    key = 31;
                    break;
                default:
                    key = 37;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Sets client ssl certificates for authentication.
     *
     * @param certificatePath client certificate's path
     * @param privateKeyPath  certificate's private key path
     */
    public void setClientCertificates(String certificatePath, String privateKeyPath) {
        this.clientCertificate = certificatePath;
        this.clientPrivateKey = privateKeyPath;
    }

    /**
     * Sets client ssl certificates for authentication.
     *
     * @param certificatePath client certificate's path
     * @param privateKeyPath  certificate's private key path
     * @param password        certificate's password
     */
    public void setClientCertificates(String certificatePath, String privateKeyPath, String password) {
        this.clientCertificate = certificatePath;
        this.clientPrivateKey = privateKeyPath;
        this.clientKeyPassword = password;
    }

    /**
     * Sets the connection type - implicit or STARTTLS.
     *
     * @param type the connection type
     */
    public void setConnectionType(int type) {
        this.connectionType = type;
    }

    /**
     * Returns the connection type.
     *
     * @return the connection type
     */
    public int getConnectionType() {
        return this.connectionType;
    }

    /**
     * Sets the ssl context that will be used for SSL handshaking.
     *
     * @param sslctx java sslctx containing certificate bindings
     */
    public void setSSLContext(SSLContext sslctx) {
        this.sslContext = sslctx;
    }

    /**
     * Sets server ssl certificates.
     *
     * @param certificatePath server certificate path
     * @param caCertificatePath certificate's store file
     */
    public void setServerCertificates(String certificatePath, String caCertificatePath) {
        this.serverCertificate = certificatePath;
        this.serverCaCertificate = caCertificatePath;
    }

    /**
     * Sets server ssl certificates.
     *
     * @param serverCertificateFile         the full path to server certificate chain file
     * @param serverCaCertificateFile       the full path to the ca certificate file
     * @param serverIntermediateCertificate the intermediate / subordinate certificate file
     */
    public void setServerCertificates(String serverCertificateFile, String serverCaCertificateFile, String serverIntermediateCertificate) {
        this.serverCertificate = serverCertificateFile;
        this.serverCaCertificate = serverCaCertificateFile;
        this.serverIntermediateCertificate = serverIntermediateCertificate;
    }

    /**
     * Sets the credentials to be used for authenticating to the proxy server.
     *
     * @param username the username
     * @param password the password
     */
    public void setProxyAuthentication(String username, String password) {
        this.proxyUsername = username;
        this.proxyPassword = password;
    }

    /**
     * Sets the host to be used for proxy
     *
     * @param proxyHost the proxyHost
     * @param proxyPort the proxyPort
     */
    public void setProxyHost(String proxyHost, int proxyPort) {
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
    }

    /**
     * Sets the proxy type.
     *
     * @param proxyType the proxyType
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    public void connect() throws PopException {
        try {
            if (connectionType == IMPLICIT_SSL) {
                ipClient = new IpClientSsl(hostname, port, connectTimeout, sslContext);
                if (proxyHost != null) {
                    ipClient.setProxyHost(proxyHost, proxyPort);
                    ipClient.setProxyAuthentication(proxyUsername, proxyPassword);
                    ipClient.setProxyType(proxyType);
                }
                if (serverCertificate != null && serverCaCertificate != null) {
                    ((IpClientSsl) ipClient).setServerCertificates(serverCertificate, serverCaCertificate, serverIntermediateCertificate);
                }
                if (clientCertificate != null && clientPrivateKey != null) {
                    ((IpClientSsl) ipClient).setClientCertificates(clientCertificate, clientPrivateKey, clientKeyPassword);
                }
                ipClient.setReadTimeout(readTimeout);
                ipClient.connect();
            } else {
                ipClient = new IpClient(hostname, port, connectTimeout);
                if (proxyHost != null) {
                    ipClient.setProxyHost(proxyHost, proxyPort);
                    ipClient.setProxyAuthentication(proxyUsername, proxyPassword);
                    ipClient.setProxyType(proxyType);
                }
                ipClient.setReadTimeout(readTimeout);
                ipClient.connect();
            }
            in = new BufferedInputStream(ipClient.getInputStream());
            out = new PrintWriter(new OutputStreamWriter(ipClient.getOutputStream()));
            // read the server greeting, which is passed on to the login
            String welcome = readLine(in);
            debug(welcome);
            if (connectionType == STARTTLS) {
                issueCommand(STRINGS[2]);
                SecureSocket sslConnection = new SecureSocket(ipClient.getSocket(), sslContext);

                if (serverCertificate != null && serverCaCertificate != null) {
                    sslConnection.setServerCertificates(serverCertificate, serverCaCertificate, serverIntermediateCertificate);
                }
                if (clientCertificate != null && clientPrivateKey != null) {
                    sslConnection.setClientCertificates(clientCertificate, clientPrivateKey, clientKeyPassword);
                }
                this.ipClient.setSocket(sslConnection.getSocket());

                in = new BufferedInputStream(ipClient.getInputStream());
                out = new PrintWriter(new OutputStreamWriter(ipClient.getOutputStream()));
            }

            if (authMode == AUTH_APOP) {
                loginAPOP(welcome);
            } else {
                loginPASS(welcome);
            }
            firePopConnected();
        } catch (Exception e) {
            try {
                if (ipClient != null) {
                    ipClient.disconnect();
                }
            } catch (Exception ignored) {
            }
            throw new PopException(e.getMessage(), e);
        }
    }


    public void disconnect() throws PopException {
        try {
            synchronized (this) {
                issueCommand(STRINGS[0]);
                ipClient.disconnect();
            }
        } catch (NullPointerException e) {
            throw new PopException(STRINGS[1]);
        } catch (Exception e) {
            throw new PopException(e.getMessage(), e);
        } finally {
            out = null;
            in = null;
            firePopDisconnected();
        }
    }
}
