package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpException;

import java.io.FilterInputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The stream of a download; closing it closes the data connection and reads the server's final reply.
 */
class Ftps$DataConnectionInputStream extends FilterInputStream {

    private final Ftps ftps;
    private final Socket socket;
    private boolean closed;

    public Ftps$DataConnectionInputStream(Ftps ftps, Socket socket) throws IOException {
        super(socket.getInputStream());
        this.ftps = ftps;
        this.socket = socket;
    }

    public void close() throws IOException {
        if (!closed) {
            closed = true;
            finish(ftps, socket);
        }
    }

    /**
     * Closes the data connection and reads the final reply; an error reply fails the transfer.
     */
    static void finish(Ftps ftps, Socket socket) throws IOException {
        socket.close();
        try {
            ftps.readResponse();
        } catch (FtpException e) {
            throw new IOException(e.getMessage(), e);
        }
    }
}
