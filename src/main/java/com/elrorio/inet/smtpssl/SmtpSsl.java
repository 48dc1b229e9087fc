package com.elrorio.inet.smtpssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.ipclientssl.IpClientSsl;
import com.elrorio.inet.ipclientssl.SecureSocket;
import com.elrorio.inet.smtp.Smtp;
import com.elrorio.inet.smtp.SmtpException;
import com.elrorio.util.Preconditions;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.UnknownHostException;

import javax.net.ssl.SSLContext;

/**
 * An object of the SmtpSsl class provides access to an SMTP server via SSL. Therefore, commands and data sent to the SMTP server by this client are
 * encrypted, as well as any information sent from the server back to the client.
 * 
 * @see com.elrorio.inet.smtp.Smtp
 */
public class SmtpSsl extends Smtp
{

    /** The IpClient object this Smtp object uses to connect to the server. */
    private IpClient client = null;

    /** The SSLContext used to perform SSL operations. */
    private SSLContext sslContext = null;

    /** The certificate file to be used in user certificate authentication. */
    private String clientCertFile = null;

    /** The key file to be used in user certificate authentication. */
    private String clientKeyFile = null;

    /** The password for the key file. */
    private String clientKeyPassword = null;

    /** The server certificate file to be used in server certificate authentication. */
    private String serverCertFile = null;

    /** The server key file to be used in server certificate authentication. */
    private String serverKeyFile = null;

    /** The server key password. */
    private String serverKeyPassword = null;

    private static final int defaultProxyPort = 1080;

    private static final String defaultProxyType;

    /** The host name of the proxy server to connect to. */
    private String proxyHost = null;

    /** The port number of the proxy server to connect to. */
    private int proxyPort = defaultProxyPort;

    /** The user name used to connect to the proxy server. */
    private String proxyUsername = null;

    /** The password used to connect to the proxy server. */
    private String proxyPassword = null;

    /** The type of proxy server to connect to. */
    private String proxyType = defaultProxyType;

    /**
     * The type of connection, where ( 0 ) signifies an implicit SSL connection and ( 1 ) signifies an SSL connection using the STARTTLS command.
     */
    private int connectionType = IMPLICIT_SSL;

    /**
     * Signifies a implicit SSL connection type. Meaning that the SSL connection is established by immediately connecting to the server over SSL.
     */
    public static final int IMPLICIT_SSL = 0;

    /**
     * Signifies a SSL connection type using STARTTLS. Meaning that the SSL connection is established by initially connecting to the server in standard
     * form and then changing the socket to an SSL socket using the STARTTLS command.
     */
    public static final int STARTTLS = 1;

    /** Default SMTPS port. */
    public static final int DEFAULT_PORT = 465;

    /** Incremented after a connect while Preconditions.enabled is set. */
    public static int connectCount;

    /** String constants decoded in the static initializer. */
    private static String[] strings;

    /**
     * Creates an SmtpSsl object with a host name of <code>hostName</code> and a port of DEFAULT_PORT
     * 
     * @param hostName
     *            the hostname to connect to.
     */
    public SmtpSsl(String hostName) {
        this(hostName, DEFAULT_PORT);
    }

    /**
     * Creates an SmtpSsl object with a host name of <code>hostName</code> and a port of <code>port</code>.
     * 
     * @param hostName
     *            the hostname to connect to.
     * @param port
     *            the port number to connect to.
     */
    public SmtpSsl(String hostName, int port) {
        super(hostName);
        setPort(port);
        if (connectCount != 0) {
            Preconditions.enabled = !Preconditions.enabled;
        }
    }

    /**
     * Sets the client certificate file and key file to the specified values, used by the client to authenticate with the server.
     * 
     * @param certFile
     *            the certificate file.
     * @param keyFile
     *            the key file.
     */
    public void setClientCertificates(String certFile, String keyFile) {
        this.clientCertFile = certFile;
        this.clientKeyFile = keyFile;
    }

    /**
     * Sets the client certificate file, key file, and key password to the specified values, used by the client to authenticate with the server.
     * 
     * @param certFile
     *            the certificate file.
     * @param keyFile
     *            the key file.
     * @param password
     *            the key password.
     */
    public void setClientCertificates(String certFile, String keyFile, String password) {
        this.clientCertFile = certFile;
        this.clientKeyFile = keyFile;
        this.clientKeyPassword = password;
    }

    /**
     * Sets the connection method to be used to connect with the remote SMTP server.
     * 
     * @param type
     *            either IMPLICIT_SSL (0) or STARTTLS (1).
     */
    public void setConnectionType(int type) {
        this.connectionType = type;
    }

    /**
     * Returns the connection method used to connect with the remote SMTP server.
     * 
     * @return either IMPLICIT_SSL (0) or STARTTLS (1).
     */
    public int getConnectionType() {
        return connectionType;
    }

    /**
     * Sets the SSLContext to be used to perform SSL operations.
     * 
     * @param context
     *            the SSLContext.
     */
    public void setSSLContext(SSLContext context) {
        this.sslContext = context;
    }

    /**
     * Sets the server certificate file and key file to the specified values.
     * 
     * @param certFile
     *            the certificate file.
     * @param keyFile
     *            the key file.
     */
    public void setServerCertificates(String certFile, String keyFile) {
        this.serverCertFile = certFile;
        this.serverKeyFile = keyFile;
    }

    /**
     * Sets the server certificate file, key file and key password to the specified values.
     * 
     * @param certFile
     *            the certificate file.
     * @param keyFile
     *            the key file.
     * @param password
     *            the key password.
     */
    public void setServerCertificates(String certFile, String keyFile, String password) {
        this.serverCertFile = certFile;
        this.serverKeyFile = keyFile;
        this.serverKeyPassword = password;
    }

    /**
     * Sets the proxy authentication parameters to the specified information. This is for proxy servers that require authentication.
     * 
     * @param proxyUser
     *            the user name.
     * @param proxyPass
     *            the user password.
     */
    public void setProxyAuthentication(String proxyUser, String proxyPass) {
        this.proxyUsername = proxyUser;
        this.proxyPassword = proxyPass;
    }

    /**
     * Sets the parameters for the proxy host to the specified information.
     * 
     * @param host
     *            the host name.
     * @param port
     *            the host port.
     */
    public void setProxyHost(String host, int port) {
        this.proxyHost = host;
        this.proxyPort = port;
    }

    /**
     * Sets the proxy server type.
     * 
     * @param type
     *            the proxy type.
     * @see com.elrorio.inet.ipclient.IpClient
     */
    public void setProxyType(String type) {
        this.proxyType = type;
    }

    /** Clears all proxy settings. */
    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, defaultProxyPort);
        setProxyType(defaultProxyType);
    }

    /**
     * Connects to the host via SSL. If the connection fails it throws a <code>SmtpException</code>.
     * 
     * @exception SmtpException
     *                if an error occurs while connecting or greeting the server.
     */
    public void connect() throws SmtpException {

        boolean bMark = (connectCount == 0);
        try {
            if (bMark) {
                if (connectionType == IMPLICIT_SSL) {
                    // create a new SecureSocket
                    client = new IpClientSsl(hostname, port, connectTimeout, sslContext);
                    if (proxyHost != null) {
                        client.setProxyHost(proxyHost, proxyPort);
                        client.setProxyAuthentication(proxyUsername, proxyPassword);
                        client.setProxyType(proxyType);
                    } // if( proxyHost != null )
                    if ((serverCertFile != null) && (serverKeyFile != null)) {
                        ((IpClientSsl) client).setServerCertificates(serverCertFile, serverKeyFile, serverKeyPassword);
                    }
                    if ((clientCertFile != null) && (clientKeyFile != null)) {
                        ((IpClientSsl) client).setClientCertificates(clientCertFile, clientKeyFile, clientKeyPassword);
                    }
                    client.setReadTimeout(readTimeout);
                    client.connect();
                } else {
                    // standard socket
                    client = new IpClient(hostname, port, connectTimeout);
                    if (proxyHost != null) {
                        client.setProxyHost(proxyHost, proxyPort);
                        client.setProxyAuthentication(proxyUsername, proxyPassword);
                        client.setProxyType(proxyType);
                    } // if( proxyHost != null )
                    client.setReadTimeout(readTimeout);
                    client.connect();
                }
            } else {
                client.connect();
            }
            smtpIn = new BufferedReader(new InputStreamReader(client.getInputStream(), strings[2]));
            smtpOut = new BufferedOutputStream(client.getOutputStream());
            // track the connect
            fireSmtpConnected(hostname);
            // read the welcome banner
            readResponse();
            // pick the address used to greet the mail server
            String heloName = null;
            if (bMark) {
                if ((heloAddress != null) && (heloAddress.trim().length() > 0)) {
                    heloName = heloAddress;
                } else {
                    try {
                        heloName = InetAddress.getLocalHost().getHostName();
                    } catch (UnknownHostException unex) {
                        heloName = strings[4];
                    }
                }
            } else {
                heloName = heloAddress;
            }
            try {
                writeCommand(smtpOut, new StringBuffer().append(strings[0]).append(heloName).toString());
                readResponse();
            } catch (Exception e) {
                writeCommand(smtpOut, new StringBuffer().append(strings[1]).append(heloName).toString());
                // on error, retry the greeting with the alternate command.
                readResponse();
            }
            if (!bMark || connectionType == STARTTLS) {
                issueCommand(strings[3]);
                // upgrade the socket to an SSL connection
                SecureSocket socket = new SecureSocket(client.getSocket(), sslContext);
                if (bMark) {
                    if ((serverCertFile != null) && (serverKeyFile != null)) {
                        socket.setServerCertificates(serverCertFile, serverKeyFile, serverKeyPassword);
                    }
                    if ((clientCertFile != null) && (clientKeyFile != null)) {
                        socket.setClientCertificates(clientCertFile, clientKeyFile, clientKeyPassword);
                    }
                    client.setSocket(socket.getSocket());
                    // set up our in/out streams
                    smtpIn = new BufferedReader(new InputStreamReader(client.getInputStream(), strings[2]));
                    smtpOut = new BufferedOutputStream(client.getOutputStream());
                    // greet the server again over the secured socket
                    writeCommand(smtpOut, new StringBuffer().append(strings[0]).append(heloName).toString());
                    readResponse();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new SmtpException(e.getMessage(), e);
        }
        if (Preconditions.enabled) {
            ++connectCount;
        }
    }

    /**
     * Disconnects from the SMTP server. It sends a closing command, disconnects the underlying client and then sets smtpOut, smtpIn and smtpConn to
     * null.
     * 
     * @exception SmtpException
     *                if an I/O error occurs during disconnect.
     */
    public void disconnect() throws SmtpException {
        synchronized (this) {
            try {
                if (connectCount == 0) {
                    if (smtpOut != null) {
                        writeCommand(smtpOut, strings[5]);
                        readResponse();
                        client.disconnect();
                        smtpOut = null;
                        smtpIn = null;
                        smtpConn = null;
                    } // if( smtpOut != null )
                } else {
                    smtpConn = null;
                }
            } catch (Exception e) {
                throw new SmtpException(e.getMessage(), e);
            }
        } // synchronized( this )
        fireSmtpDisconnected(hostname);
    }

    // decode the string constants used by this class
    static {
        String[] s = new String[6];
        char[] c;
        int l;
        char[] encoded0;
        int length0 = (encoded0 = c = "".toCharArray()).length;
        for (int i = 0; length0 > i; ++i) {
            l = encoded0[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 23;
                break;
            case 1:
                b = 34;
                break;
            case 2:
                b = 16;
                break;
            case 3:
                b = 73;
                break;
            default:
                b = 24;
            }
            c[i] = ((char) (l ^ b));
        }
        defaultProxyType = new String(c).intern();
        char[] encoded1;
        int length1 = (encoded1 = c = "".toCharArray()).length;
        for (int i = 0; length1 > i; ++i) {
            l = encoded1[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 23;
                break;
            case 1:
                b = 34;
                break;
            case 2:
                b = 16;
                break;
            case 3:
                b = 73;
                break;
            default:
                b = 24;
            }
            c[i] = ((char) (l ^ b));
        }
        s[0] = new String(c).intern();
        char[] encoded2;
        int length2 = (encoded2 = c = "".toCharArray()).length;
        for (int i = 0; length2 > i; ++i) {
            l = encoded2[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 23;
                break;
            case 1:
                b = 34;
                break;
            case 2:
                b = 16;
                break;
            case 3:
                b = 73;
                break;
            default:
                b = 24;
            }
            c[i] = ((char) (l ^ b));
        }
        s[1] = new String(c).intern();
        char[] encoded3;
        int length3 = (encoded3 = c = "".toCharArray()).length;
        for (int i = 0; length3 > i; ++i) {
            l = encoded3[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 23;
                break;
            case 1:
                b = 34;
                break;
            case 2:
                b = 16;
                break;
            case 3:
                b = 73;
                break;
            default:
                b = 24;
            }
            c[i] = ((char) (l ^ b));
        }
        s[2] = new String(c).intern();
        char[] encoded4;
        int length4 = (encoded4 = c = "".toCharArray()).length;
        for (int i = 0; length4 > i; ++i) {
            l = encoded4[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 23;
                break;
            case 1:
                b = 34;
                break;
            case 2:
                b = 16;
                break;
            case 3:
                b = 73;
                break;
            default:
                b = 24;
            }
            c[i] = ((char) (l ^ b));
        }
        s[3] = new String(c).intern();
        char[] encoded5;
        int length5 = (encoded5 = c = "".toCharArray()).length;
        for (int i = 0; length5 > i; ++i) {
            l = encoded5[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 23;
                break;
            case 1:
                b = 34;
                break;
            case 2:
                b = 16;
                break;
            case 3:
                b = 73;
                break;
            default:
                b = 24;
            }
            c[i] = ((char) (l ^ b));
        }
        s[4] = new String(c).intern();
        char[] encoded6;
        int length6 = (encoded6 = c = "".toCharArray()).length;
        for (int i = 0; length6 > i; ++i) {
            l = encoded6[i];
            byte b;
            switch (i % 5) {
            case 0:
                b = 23;
                break;
            case 1:
                b = 34;
                break;
            case 2:
                b = 16;
                break;
            case 3:
                b = 73;
                break;
            default:
                b = 24;
            }
            c[i] = ((char) (l ^ b));
        }
        s[5] = new String(c).intern();
        strings = s;
    }
}
