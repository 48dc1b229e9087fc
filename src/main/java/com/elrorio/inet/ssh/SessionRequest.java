/*
 * Holds the window and packet sizes a session channel is opened with, and the channel the request
 * produces, leaving execute to subclasses. The no-argument constructor uses 0x100000 = 1048576
 * bytes for the window and 0x8000 = 32768 bytes for packets.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.util.Preconditions;

/**
 * A request that opens a session channel with a window and packet size.
 */
public abstract class SessionRequest implements ChannelRequest {

    public static final long DEFAULT_WINDOW_SIZE = 0x100000;
    public static final int DEFAULT_PACKET_SIZE = 0x8000;

    protected long windowSize;
    protected int packetSize;
    /**
     * Null until a subclass assigns it; nothing in this class does.
     */
    protected Channel channel;

    public SessionRequest(long windowSize, int packetSize) {
        Preconditions.checkGreater(windowSize, 0, null);
        Preconditions.checkGreater(packetSize, 0, null);
        this.windowSize = windowSize;
        this.packetSize = packetSize;
    }

    public SessionRequest() {
        this(DEFAULT_WINDOW_SIZE, DEFAULT_PACKET_SIZE);
    }

    public long getWindowSize() {
        return windowSize;
    }

    public int getPacketSize() {
        return packetSize;
    }

    public Channel getChannel() {
        return channel;
    }
}
