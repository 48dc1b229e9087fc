/*
 * Holds the settings for one connection as immutable values. The shorter constructors chain to the
 * full one, filling the timeout with 0 and the proxy fields with null or 0, and each getter
 * returns what was given.
 */
package com.elrorio.inet.util;

/**
 * Where and how to connect: host, port, timeout and optional proxy.
 */
public class ConnectionParameters {

    private final String host;
    private final int port;
    private final int timeout;
    private final String proxyHost;
    private final int proxyPort;
    private final String proxyUser;
    private final String proxyPassword;
    private final String proxyType;

    public ConnectionParameters(String host, int port) {
        // Chains to the three-argument form with a timeout of 0, which in turn leaves every proxy
        // field unset.
        this(host, port, 0);
    }

    public ConnectionParameters(String host, int port, int timeout) {
        // No proxy: getProxyHost, getProxyUser, getProxyPassword and getProxyType return null, and
        // getProxyPort returns 0.
        this(host, port, timeout, null, 0, null, null, null);
    }

    public ConnectionParameters(String host, int port, int timeout, String proxyHost, int proxyPort,
                                String proxyUser, String proxyPassword, String proxyType) {
        // Nothing is checked, so a null host or a negative port or timeout is stored as it is.
        this.host = host;
        this.port = port;
        this.timeout = timeout;
        this.proxyHost = proxyHost;
        this.proxyPort = proxyPort;
        this.proxyUser = proxyUser;
        this.proxyPassword = proxyPassword;
        this.proxyType = proxyType;
    }

    public String getHost() {
        return host;
    }

    public int getPort() {
        return port;
    }

    public int getTimeout() {
        return timeout;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public String getProxyUser() {
        return proxyUser;
    }

    public String getProxyPassword() {
        return proxyPassword;
    }

    public String getProxyType() {
        return proxyType;
    }
}
