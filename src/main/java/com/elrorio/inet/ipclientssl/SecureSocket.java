package com.elrorio.inet.ipclientssl;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.spec.PKCS8EncodedKeySpec;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import javax.crypto.Cipher;
import javax.crypto.EncryptedPrivateKeyInfo;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

/**
 * Lays TLS over a connected socket, as after STARTTLS. The server is trusted through the given
 * PEM certificate files, else through the given SSLContext, else through the JVM's defaults;
 * the client authenticates with a PEM certificate and PKCS#8 private key when they are given.
 */
public class SecureSocket {

    private final Socket socket;
    private final SSLContext sslContext;
    private String serverCertificate;
    private String serverCaCertificate;
    private String serverIntermediateCertificate;
    private String clientCertificate;
    private String clientPrivateKey;
    private String clientKeyPassword;

    /**
     * Creates a SecureSocket over a connected socket.
     *
     * @param socket     the connected socket
     * @param sslContext the SSL context to use, or null for the default one
     */
    public SecureSocket(Socket socket, SSLContext sslContext) {
        this.socket = socket;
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
     * Lays TLS over the socket and shakes hands with the server.
     *
     * @return the TLS socket
     * @throws IOException if a certificate or key cannot be read or the handshake fails
     */
    public Socket getSocket() throws IOException {
        return getSocket(socket);
    }

    /** Lays TLS over the given socket, for IpClientSsl that holds its settings here. */
    Socket getSocket(Socket socket) throws IOException {
        SSLContext context;
        try {
            context = sslContext != null ? sslContext : SSLContext.getDefault();
            if (serverCertificate != null || clientCertificate != null) {
                context = SSLContext.getInstance("TLS");
                context.init(keyManagers(), trustManagers(), null);
            }
        } catch (GeneralSecurityException e) {
            throw new SSLException(e.getMessage(), e);
        }
        SSLSocket ssl = (SSLSocket) context.getSocketFactory().createSocket(socket,
                socket.getInetAddress().getHostAddress(), socket.getPort(), true);
        ssl.startHandshake();
        return ssl;
    }

    private javax.net.ssl.TrustManager[] trustManagers() throws IOException, GeneralSecurityException {
        if (serverCertificate == null) {
            return null;
        }
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        Certificate[] certificates = readCertificates(serverCertificate, serverCaCertificate, serverIntermediateCertificate);
        for (int i = 0; i < certificates.length; i++) {
            store.setCertificateEntry("server" + i, certificates[i]);
        }
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        factory.init(store);
        return factory.getTrustManagers();
    }

    private javax.net.ssl.KeyManager[] keyManagers() throws IOException, GeneralSecurityException {
        if (clientCertificate == null) {
            return null;
        }
        Certificate[] chain = readCertificates(clientCertificate);
        char[] password = clientKeyPassword == null ? new char[0] : clientKeyPassword.toCharArray();
        KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
        store.load(null, null);
        store.setKeyEntry("client", readKey(clientPrivateKey, password, chain[0].getPublicKey().getAlgorithm()), password, chain);
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(store, password);
        return factory.getKeyManagers();
    }

    private static Certificate[] readCertificates(String... files) throws IOException, GeneralSecurityException {
        CertificateFactory factory = CertificateFactory.getInstance("X.509");
        List<Certificate> certificates = new ArrayList<>();
        for (String file : files) {
            if (file != null) {
                try (InputStream in = new FileInputStream(file)) {
                    certificates.addAll(factory.generateCertificates(in));
                }
            }
        }
        return certificates.toArray(new Certificate[0]);
    }

    private static PrivateKey readKey(String file, char[] password, String algorithm) throws IOException, GeneralSecurityException {
        String pem = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.ISO_8859_1);
        int begin = pem.indexOf("-----", pem.indexOf("-----BEGIN") + 10) + 5;
        byte[] der = Base64.getMimeDecoder().decode(pem.substring(begin, pem.indexOf("-----END")));
        PKCS8EncodedKeySpec spec;
        if (pem.contains("ENCRYPTED PRIVATE KEY")) {
            EncryptedPrivateKeyInfo info = new EncryptedPrivateKeyInfo(der);
            // PBES2 names its cipher in the parameters
            String name = info.getAlgName().equals("PBES2") ? info.getAlgParameters().toString() : info.getAlgName();
            Cipher cipher = Cipher.getInstance(name);
            cipher.init(Cipher.DECRYPT_MODE, SecretKeyFactory.getInstance(name).generateSecret(new PBEKeySpec(password)), info.getAlgParameters());
            spec = info.getKeySpec(cipher);
        } else {
            spec = new PKCS8EncodedKeySpec(der);
        }
        return KeyFactory.getInstance(algorithm).generatePrivate(spec);
    }
}
