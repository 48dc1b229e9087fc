/*
 * Writes one SSH byte to a stream.
 */
package com.elrorio.inet.ssh.types;

import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The SSH <code>byte</code> type.
 */
public final class SshByte {

    private SshByte() {
    }

    public static void writeIntTo(int value, OutputStream out) throws IOException {
        Preconditions.checkNotNull(out);
        // Only the low 8 bits are written: 0x1FF becomes 0xFF.
        out.write(value);
    }
}
