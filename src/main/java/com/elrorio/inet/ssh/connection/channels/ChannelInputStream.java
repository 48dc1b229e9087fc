/*
 * Adapts Channel's blocking read and available to InputStream; closing it closes the whole
 * channel, not only the input side.
 */
package com.elrorio.inet.ssh.connection.channels;

import java.io.IOException;
import java.io.InputStream;

/**
 * The data a channel receives.
 */
class ChannelInputStream extends InputStream {

    private final Channel channel;

    ChannelInputStream(Channel channel) {
        this.channel = channel;
    }

    public int read() throws IOException {
        byte[] b = new byte[1];
        // Masks to 0..255 so that a 0xff byte is not taken for -1.
        return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
    }

    public int read(byte[] b, int off, int len) throws IOException {
        // A zero-length read returns 0 without blocking, as InputStream requires.
        return len == 0 ? 0 : channel.read(b, off, len);
    }

    public int available() {
        return channel.available();
    }

    public void close() throws IOException {
        channel.close();
    }
}
