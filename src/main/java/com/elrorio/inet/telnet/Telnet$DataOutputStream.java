package com.elrorio.inet.telnet;

import java.io.ByteArrayOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Data to the host: each 0xFF byte is doubled so that it is not taken for IAC.
 */
class Telnet$DataOutputStream extends FilterOutputStream {

    Telnet$DataOutputStream(OutputStream out) {
        super(out);
    }

    public void write(int b) throws IOException {
        write(new byte[]{(byte) b}, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        ByteArrayOutputStream doubled = new ByteArrayOutputStream(len + 8);
        for (int i = off; i < off + len; i++) {
            doubled.write(b[i]);
            if ((b[i] & 0xFF) == Telnet.IAC) doubled.write(b[i]);
        }
        out.write(doubled.toByteArray());
    }
}
