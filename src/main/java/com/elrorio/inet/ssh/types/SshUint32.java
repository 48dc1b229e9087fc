/*
 * Reads and writes four-byte big-endian unsigned integers on raw streams.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.util.Preconditions;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>uint32</code> type, in network byte order.
 */
public final class SshUint32 {

    private SshUint32() {
    }

    public static long readLongFrom(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);
        long value = 0;
        for (int i = 0; i < 4; i++) {
            int b = in.read();
            if (b < 0) {
                throw new EOFException();
            }
            // Built in a long, so 0xFFFFFFFF reads as 4294967295, not -1; a stream that ends early
            // throws EOFException.
            value = (value << 8) | b;
        }
        return value;
    }

    public static int readIntFrom(InputStream in) throws IOException {
        // The cast keeps the 32 bits, so values of 2^31 and above come back negative.
        return (int) readLongFrom(in);
    }

    public static void writeLongTo(long value, OutputStream out) throws IOException {
        Preconditions.checkNotNull(out);
        // Only the low 32 bits are written, high byte first, so -1 goes out as FF FF FF FF.
        out.write((int) (value >>> 24));
        out.write((int) (value >>> 16));
        out.write((int) (value >>> 8));
        out.write((int) value);
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        writeLongTo(value, out);
    }
}
