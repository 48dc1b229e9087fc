package com.elrorio.inet.ftp;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * A connection an FTP session talks over: the control connection, or a data connection
 * that is opened outgoing (passive mode) or accepted incoming (active mode).
 */
public interface FtpConnection {

    void openOutgoing(String host, int port, int timeout, int linger) throws FtpException;

    void openOutgoing(String host, int port, int timeout, int linger, String proxyHost, int proxyPort,
                      String proxyUser, String proxyPassword, String proxyType) throws FtpException;

    /**
     * Listens on the first free port of the range (0 lets the system choose) for the server to connect.
     */
    void prepareIncoming(int portStart, int portEnd, int timeout) throws FtpException;

    /**
     * Accepts the server's connection on the port prepared.
     */
    void openIncoming(int timeout, int linger) throws FtpException;

    boolean isOpen();

    void close();

    InputStream getInputStream() throws FtpException;

    OutputStream getOutputStream() throws FtpException;

    /**
     * Whether the data is deflated on the wire (MODE Z).
     */
    void setCompression(boolean compression);

    void setSendBufferSize(int size);

    void setReceiveBufferSize(int size);
}
