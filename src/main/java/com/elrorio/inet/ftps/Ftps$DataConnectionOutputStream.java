package com.elrorio.inet.ftps;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.net.Socket;

/**
 * The stream of an upload; closing it closes the data connection and reads the server's final reply.
 */
class Ftps$DataConnectionOutputStream extends FilterOutputStream {

    private final Ftps ftps;
    private final Socket socket;
    private boolean closed;

    public Ftps$DataConnectionOutputStream(Ftps ftps, Socket socket) throws IOException {
        super(socket.getOutputStream());
        this.ftps = ftps;
        this.socket = socket;
    }

    public void write(byte[] b, int off, int len) throws IOException {
        out.write(b, off, len);
    }

    public void close() throws IOException {
        if (!closed) {
            closed = true;
            flush();
            Ftps$DataConnectionInputStream.finish(ftps, socket);
        }
    }
}
