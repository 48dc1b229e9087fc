/*
 * Carries one SSH channel's data both ways over a Connection, with flow control on each side. open
 * registers the channel and blocks until handle sees the server's confirmation or refusal. After
 * that, handle (fed the server's messages) fills the input buffer, grows remoteWindow and records
 * request replies, while read, write and sendRequest block on this object's monitor until handle,
 * close or connectionClosed calls notifyAll. The monitor guards all the state below, and messages
 * are sent only after leaving it. open must succeed before requests or data, since remoteChannel
 * is only known from the confirmation.
 */
package com.elrorio.inet.ssh.connection.channels;

import com.elrorio.inet.ssh.connection.Connection;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.messages.ChannelMessage;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelClose;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelData;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelEof;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpen;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenConfirmation;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelOpenFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelSuccess;
import com.elrorio.inet.ssh.connection.messages.SshMsgChannelWindowAdjust;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Arrays;

/**
 * A channel of a connection (RFC 4254, 5): what the server sends comes out of its input stream, what is written
 * to its output stream goes to the server, within the windows of both sides. Closing the output stream sends EOF.
 */
public class Channel {

    protected final Connection connection;
    /**
     * Our receive window as announced in the open; consume gives it back to the server half at a
     * time.
     */
    private final long windowSize;
    private final int packetSize;
    private int localChannel;
    private int remoteChannel;
    /**
     * Bytes the server still lets us send: set by the confirmation, raised by window adjusts,
     * lowered by write.
     */
    private long remoteWindow;
    private int remotePacketSize;
    /**
     * Bytes taken from our window since the last adjust, counted by consume.
     */
    private long consumed;
    /**
     * Unread bytes sit in input[inputStart, inputEnd); receive compacts or grows the array to fit
     * new data.
     */
    private byte[] input = new byte[4096];
    private int inputStart;
    private int inputEnd;
    private boolean opened;
    private boolean eofReceived;
    private boolean eofSent;
    private boolean closeSent;
    private boolean closed;
    private String failure;
    /**
     * Reply to the pending request: null while waiting, true for success, false for any other
     * channel message the default case of handle gets.
     */
    private Boolean requestGranted;
    /**
     * Held for a whole sendRequest so that only one request waits at a time, since replies carry
     * no request id.
     */
    private final Object requestLock = new Object();
    private final InputStream inputStream = new ChannelInputStream(this);
    private final OutputStream outputStream = new ChannelOutputStream(this);

    protected Channel(Connection connection, long windowSize, int packetSize) {
        Preconditions.checkNotNull(connection);
        Preconditions.checkGreater(windowSize, 0, null);
        Preconditions.checkGreater(packetSize, 0, null);
        this.connection = connection;
        this.windowSize = windowSize;
        this.packetSize = packetSize;
    }

    /** Opens the channel as the type, with the type's fields; a refusal throws with the server's reason. */
    protected void open(String type, byte[] data) throws IOException, ConnectionException {
        // The connection assigns the number it uses to route the server's messages here;
        // registering before sending lets the confirmation find this channel.
        localChannel = connection.addChannel(this);
        connection.sendMessage(new SshMsgChannelOpen(type, localChannel, windowSize, packetSize, data));
        synchronized (this) {
            // failure is set by an open failure or by connectionClosed, so a dropped connection
            // also ends the wait.
            while (!opened && failure == null) {
                Connection.waitFor(this);
            }
            if (!opened) {
                // Unregisters the refused channel; the message is the reason code, a space and the
                // description, e.g. code 2 with "refused" gives "2 refused".
                connection.removeChannel(localChannel);
                throw new ConnectionException(failure);
            }
        }
    }

    /** Sends a channel request; with a wanted reply, waits for it and throws if it is refused. */
    public void sendRequest(String name, boolean wantReply, byte[] data) throws IOException, ConnectionException {
        synchronized (requestLock) {
            synchronized (this) {
                // Cleared before sending so that a reply to an earlier request can't count for
                // this one.
                requestGranted = null;
            }
            connection.sendMessage(new SshMsgChannelRequest(remoteChannel, name, wantReply, data));
            if (!wantReply) {
                return;
            }
            synchronized (this) {
                // A close leaves requestGranted null, which throws below just like a refusal.
                while (requestGranted == null && !closed) {
                    Connection.waitFor(this);
                }
                if (!Boolean.TRUE.equals(requestGranted)) {
                    throw new ConnectionException(name);
                }
            }
        }
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public OutputStream getOutputStream() {
        return outputStream;
    }

    /** Takes a message the server sent to this channel. */
    public void handle(ChannelMessage message) throws IOException {
        // A reply is built under the lock but sent after leaving it.
        Message reply = null;
        synchronized (this) {
            switch (message.getType()) {
                case SshMsgChannelOpenConfirmation.TYPE:
                    SshMsgChannelOpenConfirmation confirmation = (SshMsgChannelOpenConfirmation) message;
                    remoteChannel = confirmation.getSenderChannel();
                    remoteWindow = confirmation.getInitialWindowSize();
                    remotePacketSize = confirmation.getMaximumPacketSize();
                    opened = true;
                    break;
                case SshMsgChannelOpenFailure.TYPE:
                    SshMsgChannelOpenFailure refusal = (SshMsgChannelOpenFailure) message;
                    failure = refusal.getReasonCode() + " " + refusal.getDescription();
                    closed = true;
                    break;
                case SshMsgChannelWindowAdjust.TYPE:
                    // Writers waiting on a zero window wake at the notifyAll below.
                    remoteWindow += ((SshMsgChannelWindowAdjust) message).getBytesToAdd();
                    break;
                case SshMsgChannelData.TYPE:
                    receive(((SshMsgChannelData) message).getData());
                    break;
                case SshMsgChannelData.EXTENDED_TYPE:
                    // Extended data such as stderr is not buffered, only counted against the
                    // window so that the server can keep sending.
                    reply = consume(((SshMsgChannelData) message).getData().length);
                    break;
                case SshMsgChannelEof.TYPE:
                    eofReceived = true;
                    break;
                case SshMsgChannelClose.TYPE:
                    closed = true;
                    // The server closed: unregister, and answer with our own close unless close
                    // already sent one.
                    connection.removeChannel(localChannel);
                    if (!closeSent) {
                        closeSent = true;
                        reply = new SshMsgChannelClose(remoteChannel);
                    }
                    break;
                case SshMsgChannelRequest.TYPE:
                    // Incoming channel requests are not served; one that wants a reply is refused.
                    if (((SshMsgChannelRequest) message).wantReply()) {
                        reply = new SshMsgChannelFailure(remoteChannel);
                    }
                    break;
                default:
                    // Any other type routed here is taken as the reply to sendRequest, and only
                    // the success type grants it.
                    requestGranted = Boolean.valueOf(message.getType() == SshMsgChannelSuccess.TYPE);
            }
            // Wakes all waiters in open, sendRequest, read and write to recheck their conditions.
            notifyAll();
        }
        if (reply != null) {
            connection.sendMessage(reply);
        }
    }

    /**
     * Example: with a 4096-byte array, inputStart 3000, inputEnd 4000 and 500 new bytes, 4500
     * doesn't fit but the 1500 unread do, so the same array is reused with unread bytes shifted to
     * 0; if unread plus new exceeded the length, a new array of max(twice the length, needed) is
     * made.
     */
    private void receive(byte[] data) {
        if (inputEnd + data.length > input.length) {
            byte[] buffer = inputEnd - inputStart + data.length > input.length
                            ? new byte[Math.max(input.length * 2, inputEnd - inputStart + data.length)] : input;
            System.arraycopy(input, inputStart, buffer, 0, inputEnd - inputStart);
            input = buffer;
            inputEnd -= inputStart;
            inputStart = 0;
        }
        System.arraycopy(data, 0, input, inputEnd, data.length);
        inputEnd += data.length;
    }

    // once half the window is used, the server is given it again
    private Message consume(int length) {
        // Example: with windowSize 65536, reads adding up to 32768 bytes return one adjust of
        // 32768 and reset the count to 0; after close, null is returned and the count keeps
        // growing.
        consumed += length;
        if (consumed < windowSize / 2 || closed) {
            return null;
        }
        Message adjust = new SshMsgChannelWindowAdjust(remoteChannel, consumed);
        consumed = 0;
        return adjust;
    }

    int read(byte[] buffer, int offset, int length) throws IOException {
        Message adjust;
        int count;
        synchronized (this) {
            // EOF or close ends the wait, but bytes buffered before them are still returned first;
            // -1 comes only once the buffer is drained.
            while (inputStart == inputEnd && !eofReceived && !closed) {
                Connection.waitFor(this);
            }
            if (inputStart == inputEnd) {
                return -1;
            }
            count = Math.min(length, inputEnd - inputStart);
            System.arraycopy(input, inputStart, buffer, offset, count);
            inputStart += count;
            // Freed buffer space counts toward the window; any adjust is sent outside the lock.
            adjust = consume(count);
        }
        if (adjust != null) {
            connection.sendMessage(adjust);
        }
        return count;
    }

    synchronized int available() {
        return inputEnd - inputStart;
    }

    void write(byte[] buffer, int offset, int length) throws IOException {
        while (length > 0) {
            int count;
            synchronized (this) {
                // Close ends the wait and throws below; after sendEof, writing throws too.
                while (remoteWindow == 0 && !closed) {
                    Connection.waitFor(this);
                }
                if (closed || eofSent) {
                    throw new IOException("channel closed");
                }
                // Each packet is bounded by the request, the window and the server's packet size:
                // 10000 bytes with window 6000 and packet size 32768 send 6000, then wait for an
                // adjust.
                count = (int) Math.min(Math.min(length, remoteWindow), remotePacketSize);
                remoteWindow -= count;
            }
            // Copies the slice since the message keeps the array it is given.
            connection.sendMessage(new SshMsgChannelData(remoteChannel, Arrays.copyOfRange(buffer, offset, offset + count)));
            offset += count;
            length -= count;
        }
    }

    /** Tells the server that no more data comes. */
    public void sendEof() throws IOException {
        synchronized (this) {
            // A second call, or a call on a closed channel, sends nothing.
            if (eofSent || closed) {
                return;
            }
            eofSent = true;
        }
        connection.sendMessage(new SshMsgChannelEof(remoteChannel));
    }

    public void close() throws IOException {
        synchronized (this) {
            // closeSent is shared with handle, so whichever side closes first, this side sends one
            // close.
            if (closeSent) {
                return;
            }
            closeSent = true;
            closed = true;
            notifyAll();
        }
        connection.sendMessage(new SshMsgChannelClose(remoteChannel));
    }

    public synchronized boolean isClosed() {
        return closed;
    }

    /** The connection ended. */
    public synchronized void connectionClosed(String reason) {
        // Keeps an earlier refusal reason over the connection's; waiters in open then throw with
        // failure.
        closed = true;
        if (failure == null) {
            failure = reason;
        }
        notifyAll();
    }
}
