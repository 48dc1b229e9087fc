/*
 * Passes writes to Channel.write, which splits them by window and packet size; close only sends
 * EOF, so the input side stays readable.
 */
package com.elrorio.inet.ssh.connection.channels;

import java.io.IOException;
import java.io.OutputStream;

/**
 * The data a channel sends; closing it sends EOF.
 */
class ChannelOutputStream extends OutputStream {

    private final Channel channel;

    ChannelOutputStream(Channel channel) {
        this.channel = channel;
    }

    public void write(int b) throws IOException {
        write(new byte[] {(byte) b}, 0, 1);
    }

    public void write(byte[] b, int off, int len) throws IOException {
        channel.write(b, off, len);
    }

    public void close() throws IOException {
        channel.sendEof();
    }
}
