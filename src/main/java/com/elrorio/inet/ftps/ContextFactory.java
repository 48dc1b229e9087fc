/*
 * Builds an SSLContext from optional client keys and trusted certificates, set beforehand through
 * the setters. getContext reads the fields each time it is called, so settings must be made before
 * it. A path-based setter reads its file at once, using the store type and keystore provider set
 * at that moment, so those two must be set first. Any failure of the JSSE calls comes back as
 * FtpException wrapping the cause.
 */
package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.FileInputStream;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

/**
 * Builds the SSLContext of an FTPS session from the client's keys, the server certificates trusted,
 * and the providers, algorithm and protocol set. Unset values take the JDK's defaults; without
 * trusted certificates the JDK's trust store decides.
 */
public class ContextFactory {

    private static final String DEFAULT_PROTOCOL = "TLS";

    private KeyStore keys;
    private char[] keysPassword;
    private KeyStore certificates;
    /**
     * Used only when a store is read from a file.
     */
    private String storeType = KeyStore.getDefaultType();
    private String keystoreProvider;
    private String protocolProvider;
    private String algorithmProvider;
    private String algorithm;
    private String protocol = DEFAULT_PROTOCOL;

    public SSLContext getContext() throws FtpException {
        try {
            KeyManager[] keyManagers = null;
            if (keys != null) {
                // One algorithm name serves both the key and the trust manager factory, so when
                // both stores are set it must suit both.
                String name = algorithm == null ? KeyManagerFactory.getDefaultAlgorithm() : algorithm;
                KeyManagerFactory factory = algorithmProvider == null ? KeyManagerFactory.getInstance(name)
                        : KeyManagerFactory.getInstance(name, algorithmProvider);
                // The password unlocks the private keys inside the store.
                factory.init(keys, keysPassword);
                keyManagers = factory.getKeyManagers();
            }
            TrustManager[] trustManagers = null;
            if (certificates != null) {
                String name = algorithm == null ? TrustManagerFactory.getDefaultAlgorithm() : algorithm;
                TrustManagerFactory factory = algorithmProvider == null ? TrustManagerFactory.getInstance(name)
                        : TrustManagerFactory.getInstance(name, algorithmProvider);
                factory.init(certificates);
                trustManagers = factory.getTrustManagers();
            }
            SSLContext context = protocolProvider == null ? SSLContext.getInstance(protocol)
                    : SSLContext.getInstance(protocol, protocolProvider);
            // A null random source lets the JDK choose its own.
            context.init(keyManagers, trustManagers, null);
            return context;
        } catch (Exception e) {
            // Catches runtime exceptions too, such as an unknown algorithm or provider; the
            // message may be null.
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Sets the client's own keys and certificates, shown to servers that ask for them.
     */
    public void setKeys(KeyStore keys, String password) {
        this.keys = keys;
        // Kept as a char array because KeyManagerFactory.init and KeyStore.load take one.
        this.keysPassword = password == null ? null : password.toCharArray();
    }

    public void setKeys(String path, String password) throws FtpException {
        // One password both opens the file and unlocks its private keys.
        setKeys(load(path, password), password);
    }

    /**
     * Sets the server certificates trusted.
     */
    public void setCertificates(KeyStore certificates) {
        this.certificates = certificates;
    }

    public void setCertificates(String path, String password) throws FtpException {
        // The password only opens the file; trust stores need no key password.
        setCertificates(load(path, password));
    }

    private KeyStore load(String path, String password) throws FtpException {
        // try-with-resources closes the file even when loading fails.
        try (InputStream in = new FileInputStream(path)) {
            KeyStore store = keystoreProvider == null ? KeyStore.getInstance(storeType)
                    : KeyStore.getInstance(storeType, keystoreProvider);
            // With a null password the store loads without its integrity being checked.
            store.load(in, password == null ? null : password.toCharArray());
            return store;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Sets the type of the key store files read, such as PKCS12 or JKS.
     */
    public void setStoreType(String storeType) {
        // Affects only stores read after this call; stores already loaded keep their type.
        this.storeType = storeType;
    }

    public String getKeystoreProvider() {
        return keystoreProvider;
    }

    public void setKeystoreProvider(String keystoreProvider) {
        this.keystoreProvider = keystoreProvider;
    }

    public String getProtocolProvider() {
        return protocolProvider;
    }

    public void setProtocolProvider(String protocolProvider) {
        this.protocolProvider = protocolProvider;
    }

    public String getAlgorithmProvider() {
        return algorithmProvider;
    }

    public void setAlgorithmProvider(String algorithmProvider) {
        this.algorithmProvider = algorithmProvider;
    }

    /**
     * Returns the key and trust manager algorithm set; null stands for the JDK's defaults.
     */
    public String getAlgorithm() {
        return algorithm;
    }

    /**
     * Null brings back the JDK's default algorithm of each factory.
     */
    public void setAlgorithm(String algorithm) {
        this.algorithm = algorithm;
    }

    public String getProtocol() {
        return protocol;
    }

    /**
     * Passed to SSLContext.getInstance as given, for example TLSv1.2.
     */
    public void setProtocol(String protocol) {
        this.protocol = protocol;
    }
}
