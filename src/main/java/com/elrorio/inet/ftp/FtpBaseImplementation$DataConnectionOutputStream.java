/*
 * Carries an upload to the data connection. Writes pass straight through, and the first close
 * flushes, then runs the download stream's shared finish, which closes the connection and reads
 * the server's final reply, failing on an error reply.
 */
package com.elrorio.inet.ftp;

import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * The stream of an upload; closing it closes the data connection and reads the server's final reply.
 */
class FtpBaseImplementation$DataConnectionOutputStream extends FilterOutputStream {

    private final FtpBaseImplementation ftp;
    private final FtpConnection connection;
    private boolean closed;

    public FtpBaseImplementation$DataConnectionOutputStream(FtpBaseImplementation ftp, FtpConnection connection)
            throws FtpException {
        super(connection.getOutputStream());
        this.ftp = ftp;
        this.connection = connection;
    }

    /**
     * Sends the block to the socket stream in one call instead of FilterOutputStream's
     * byte-at-a-time default.
     */
    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void close() throws IOException {
        if (!closed) {
            closed = true;
            flush();
            FtpBaseImplementation$DataConnectionInputStream.finish(ftp, connection);
        }
    }
}
