/*
 * Decodes binary fields from a stream: 32-bit big-endian integers, byte strings with a 32-bit
 * length prefix, text in a fixed charset, and multiple-precision integers whose prefix counts
 * bits. Allocation failures caused by corrupt lengths become IOException.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

public class DataReader {

    private static final String charset;
    private final DataInputStream input;
    private static String errorMessage;

    public DataReader(InputStream input) {
        Preconditions.checkNotNull(input);

        this.input = new DataInputStream(input);
    }

    public int readInt() throws IOException {
        return input.readInt();
    }

    public byte[] readStringAsByteArray() throws IOException {
        try {
            // A negative length throws NegativeArraySizeException and a huge one may throw
            // OutOfMemoryError; both are rethrown below as IOException, and readFully throws
            // EOFException if the stream ends early.
            byte[] b = new byte[input.readInt()];
            input.readFully(b);

            return b;
        }
        catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        }
        catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    public String readString() throws IOException {
        return new String(readStringAsByteArray(), charset);
    }

    public BigInteger readMpint() throws IOException {
        // The prefix is a bit count rounded up to whole bytes, e.g. 1023 bits gives (1023 + 7) / 8
        // = 128 bytes; a count near Integer.MAX_VALUE overflows to a negative length and ends in
        // IOException.
        int length = (readInt() + 7) / Byte.SIZE;

        if (length == 0) {
            // A zero length yields the value zero without reading any bytes.
            return new BigInteger(new byte[1]);
        }

        try {
            byte[] b = new byte[length];
            input.readFully(b);

            return new BigInteger(padWithSignByte(b));
        }
        catch (NegativeArraySizeException e) {
            throw new IOException(errorMessage);
        }
        catch (OutOfMemoryError e) {
            throw new IOException(errorMessage);
        }
    }

    // prepends a zero byte so that a set high bit is not read as a sign
    private byte[] padWithSignByte(byte[] b) {
        if (b.length >= 1) {
            // Example: {0x80} becomes {0x00, 0x80}, read as 128 instead of -128.
            if (b[0] < 0) {
                byte[] n = new byte[b.length + 1];
                System.arraycopy(b, 0, n, 1, b.length);

                return n;
            }
        }
        return b;
    }

    static {
        String tmp;

        tmp = "".intern();
        errorMessage = tmp;

        tmp = "".intern();
        charset = tmp;
    }
}
