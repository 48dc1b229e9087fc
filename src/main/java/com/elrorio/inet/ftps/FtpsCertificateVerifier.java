package com.elrorio.inet.ftps;

import java.security.cert.Certificate;

/**
 * Decides whether a session goes on with the server whose certificates protected its control connection
 * (AUTH TLS, AUTH SSL).
 */
public interface FtpsCertificateVerifier {

    /**
     * Receives the server's certificate chain once the control connection is protected.
     */
    void setCertificateChain(Certificate[] chain);

    /**
     * Returns whether the server shown is accepted.
     */
    boolean authorized();
}
