package com.elrorio.inet.ftp;

import java.io.FilterInputStream;
import java.io.IOException;

/**
 * The stream of a download; closing it closes the data connection and reads the server's final reply.
 */
class FtpBaseImplementation$DataConnectionInputStream extends FilterInputStream {

    private final FtpBaseImplementation ftp;
    private final FtpConnection connection;
    private boolean closed;

    public FtpBaseImplementation$DataConnectionInputStream(FtpBaseImplementation ftp, FtpConnection connection)
            throws FtpException {
        super(connection.getInputStream());
        this.ftp = ftp;
        this.connection = connection;
    }

    public void close() throws IOException {
        if (!closed) {
            closed = true;
            finish(ftp, connection);
        }
    }

    /**
     * Closes the data connection and reads the final reply; an error reply fails the transfer.
     */
    static void finish(FtpBaseImplementation ftp, FtpConnection connection) throws IOException {
        connection.close();
        try {
            ftp.readResponse();
        } catch (FtpException e) {
            throw new IOException(e.getMessage(), e);
        }
        if (ftp.getResponseCode() >= 400) {
            throw new IOException(ftp.getResponse());
        }
    }
}
