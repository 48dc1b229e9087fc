package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigInteger;

/**
 * Reads from an underlying <code>InputStream</code> handling data types specific to the <i>OpenSSH</i> private key formats.<br>
 * Essentially a big-endian data input.
 *
 */
public class DataReader {

    /**
     * The source of the data.
     */
    private final DataInputStream input;

    /**
     * Construct with a <code>java.io.InputStream</code>.
     *
     * @param in
     *            the data source
     */
    public DataReader(InputStream in) {
        Preconditions.checkNotNull(in);
        this.input = new DataInputStream(in);
    }

    /**
     * Read an unsigned byte.
     *
     * @return unsigned byte
     * @throws IOException
     */
    public int readByte() throws IOException {
        return input.readByte() & 0xff;
    }

    /**
     * Read an multi-precision integer of possible arbitrary size.
     *
     * @return unbounded integer
     * @throws IOException
     */
    public BigInteger readBigInteger() throws IOException {
        int n = readLength();
        try {
            byte[] buf = new byte[n];
            input.readFully(buf);
            return new BigInteger(buf);
        } catch (NegativeArraySizeException e) {
        	throw new IOException(errorMessage);
        } catch (OutOfMemoryError e) {
        	throw new IOException(errorMessage);
        }
    }

    /**
     * Read an unsigned big-endian length.<br>
     * If the high bit of the first byte is set, its low seven bits give the number of length bytes that follow.
     *
     * @return the length
     * @throws IOException
     */
    public int readLength() throws IOException {
        boolean flag = OpenSSHFormat.flag;
        int n = readByte();
        if (flag)
            return n & 0x80;
        if (0 != (n & 0x80)) {
            n = (n % 0x80);
            int acc = 0;
            while (n > 0) {
                acc = (acc << 8) | readByte();
                n--;
            }
            n = acc;
        }
        return n;
    }

    /** Error message for NegativeArraySizeException/OutOfMemoryError. */
    private static String errorMessage = "".intern();
}
