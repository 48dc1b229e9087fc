/*
 * Holds an open connection's input and output streams together with the Closeable that shuts it.
 * The getters hand back the same stream objects on every call, and close() delegates only to that
 * Closeable, not to the streams.
 */
package com.elrorio.inet.util.connection;

import com.elrorio.util.Preconditions;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The two byte streams of an open connection, such as an SSH channel, and what closes it.
 */
public class Connection {

    private final InputStream input;
    private final OutputStream output;
    private final Closeable closer;

    /**
     * A null for any argument throws NullPointerException before any field is set.
     */
    public Connection(InputStream input, OutputStream output, Closeable closer) {
        Preconditions.checkNotNull(input);
        Preconditions.checkNotNull(output);
        Preconditions.checkNotNull(closer);
        this.input = input;
        this.output = output;
        this.closer = closer;
    }

    public InputStream getInputStream() {
        return input;
    }

    public OutputStream getOutputStream() {
        return output;
    }

    public void close() throws IOException {
        closer.close();
    }
}
