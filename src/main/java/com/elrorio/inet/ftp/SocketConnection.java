/*
 * Opens the TCP sockets of FTP control and data connections. Outgoing sockets go through
 * TimedSocket, directly or via a proxy; incoming ones come from listening on a port range and
 * accepting once. Buffer sizes and compression must be set before the socket or its streams are
 * opened. With compression on, the streams are wrapped in an inflater or deflater, and close ends
 * the deflated stream before closing the sockets.
 */
package com.elrorio.inet.ftp;

import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.IoUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

/**
 * An FtpConnection over a TCP socket; outgoing sockets are opened through <code>TimedSocket</code>.
 */
public class SocketConnection implements FtpConnection {

    private Socket socket;

    private ServerSocket serverSocket;

    private DeflaterOutputStream deflater;

    private boolean compression;

    private int sendBufferSize;

    private int receiveBufferSize;

    public void openOutgoing(String host, int port, int timeout, int linger) throws FtpException {
        try {
            // The buffer sizes are handed to TimedSocket here, so they must be set before this
            // call.
            socket = TimedSocket.getSocket(host, port, timeout, sendBufferSize, receiveBufferSize);
            configure(timeout, linger);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void openOutgoing(String host, int port, int timeout, int linger, String proxyHost, int proxyPort,
                             String proxyUser, String proxyPassword, String proxyType) throws FtpException {
        try {
            socket = TimedSocket.getSocket(host, port, timeout, proxyHost, proxyPort, proxyUser, proxyPassword,
                    proxyType);
            configure(timeout, linger);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void prepareIncoming(int portStart, int portEnd, int timeout) throws FtpException {
        // Tries each port from portStart upward and stops at the first successful bind. For
        // example, with the range 5000 to 5002 it tries 5000, 5001 and 5002, then throws the error
        // of the last one. Port 0 lets the system choose, so it normally succeeds at once.
        for (int port = portStart; ; port++) {
            try {
                serverSocket = new ServerSocket(port);
                // Bounds how long the accept in openIncoming waits for the server to connect.
                serverSocket.setSoTimeout(timeout);
                return;
            } catch (IOException e) {
                if (port >= portEnd) {
                    throw new FtpException(e.getMessage(), e);
                }
            }
        }
    }

    public void openIncoming(int timeout, int linger) throws FtpException {
        try {
            socket = serverSocket.accept();
            if (sendBufferSize > 0) {
                socket.setSendBufferSize(sendBufferSize);
            }
            if (receiveBufferSize > 0) {
                socket.setReceiveBufferSize(receiveBufferSize);
            }
            configure(timeout, linger);
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            // The listener serves a single accept, so it is closed whether accepting succeeded or
            // failed.
            IoUtils.closeQuietly(serverSocket);
        }
    }

    private void configure(int timeout, int linger) throws IOException {
        socket.setSoTimeout(timeout);
        // A negative linger keeps the socket's default. Zero or more makes close wait up to that
        // many seconds for unsent data.
        if (linger >= 0) {
            socket.setSoLinger(true, linger);
        }
    }

    public boolean isOpen() {
        return socket != null && !socket.isClosed();
    }

    /**
     * Closes the connection, first ending the deflated stream of an upload.
     */
    public void close() {
        if (deflater != null) {
            try {
                // Writes the remaining compressed data and the end of the deflate stream, so the
                // server does not receive a truncated stream.
                deflater.finish();
                deflater.flush();
            } catch (IOException e) {
            }
            deflater = null;
        }
        IoUtils.closeQuietly(serverSocket);
        IoUtils.closeQuietly(socket);
    }

    public InputStream getInputStream() throws FtpException {
        try {
            return compression ? new InflaterInputStream(socket.getInputStream()) : socket.getInputStream();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public OutputStream getOutputStream() throws FtpException {
        try {
            if (!compression) {
                return socket.getOutputStream();
            }
            // Kept in a field so close can finish the compressed stream.
            deflater = new DeflaterOutputStream(socket.getOutputStream());
            return deflater;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public Socket getSocket() {
        return socket;
    }

    public ServerSocket getServerSocket() {
        return serverSocket;
    }

    public void setCompression(boolean compression) {
        this.compression = compression;
    }

    public void setSendBufferSize(int size) {
        sendBufferSize = size;
    }

    public void setReceiveBufferSize(int size) {
        receiveBufferSize = size;
    }
}
