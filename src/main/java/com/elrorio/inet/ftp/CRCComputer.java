package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;

/**
 * Computes the CRC-32 of local data, to compare with the checksum a server gives for a file.
 */
public class CRCComputer {

    /**
     * Returns the CRC-32 of the next <code>length</code> bytes of the stream, or of all of it if it ends first.
     */
    public long compute(InputStream in, long length) throws IOException {
        CRC32 crc = new CRC32();
        byte[] buffer = new byte[8192];
        int read;
        while (length > 0 && (read = in.read(buffer, 0, (int) Math.min(buffer.length, length))) != -1) {
            crc.update(buffer, 0, read);
            length -= read;
        }
        return crc.getValue();
    }
}
