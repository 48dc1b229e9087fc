package com.elrorio.inet.ssh.types;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The SSH <code>string</code> type: a uint32 length followed by that many bytes.
 */
public final class SshString {

    private SshString() {
    }

    public static byte[] readValue(InputStream in) throws IOException {
        Preconditions.checkNotNull(in);
        long length = SshUint32.readLongFrom(in);
        if (length > Integer.MAX_VALUE - 8) {
            throw new IOException("string length " + length);
        }
        byte[] value = new byte[(int) length];
        new DataInputStream(in).readFully(value);
        return value;
    }

    public static void writeValue(byte[] value, OutputStream out) throws IOException {
        Preconditions.checkNotNull(value);
        SshUint32.writeIntTo(value.length, out);
        out.write(value);
    }

    /** Reads a string and decodes it with the charset. */
    public static String readValue(InputStream in, String charset) throws IOException {
        return new String(readValue(in), charset);
    }

    /** Writes the value encoded with the charset as a string. */
    public static void writeValue(String value, String charset, OutputStream out) throws IOException {
        Preconditions.checkNotNull(value);
        writeValue(value.getBytes(charset), out);
    }
}
