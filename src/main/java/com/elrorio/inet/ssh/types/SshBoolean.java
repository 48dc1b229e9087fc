/*
 * Reads and writes the one-byte SSH boolean on raw streams.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.util.Preconditions;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>boolean</code> type: one byte, any non-zero value is true.
 */
public final class SshBoolean {

    private SshBoolean() {
    }

    public static boolean readBooleanFrom(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);
        int b = in.read();
        if (b < 0) {
            // A read of -1 means the stream ended, and it is reported as EOFException rather than
            // false.
            throw new EOFException();
        }
        return b != 0;
    }

    public static void writeBooleanTo(boolean value, OutputStream out) throws IOException {
        Preconditions.checkNotNull(out);
        // True is written as 1.
        out.write(value ? 1 : 0);
    }
}
