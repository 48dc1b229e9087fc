/*
 * Multiplexes channels and global requests over one transport. The constructor registers readers
 * for each global and channel message type. start runs the dispatcher a subclass has assigned on a
 * daemon thread, which reads each message and routes it by type while callers send from their own
 * threads. Each piece of shared state has its own lock: the channel and handler maps their own
 * monitors, the global reply globalReplyLock, and whole global requests globalRequestLock. When
 * reading fails, stop records the failure, closes the transport, wakes a waiting global request
 * and tells every open channel.
 */
package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.connection.channels.Channel;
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
import com.elrorio.inet.ssh.connection.messages.SshMsgGlobalRequest;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestFailure;
import com.elrorio.inet.ssh.connection.messages.SshMsgRequestSuccess;
import com.elrorio.inet.ssh.transport.Message;
import com.elrorio.inet.ssh.transport.SshLogger;
import com.elrorio.inet.ssh.transport.Transport;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * The SSH connection protocol (RFC 4254) over an authenticated transport: channels, their handlers and
 * global requests. The {@link Dispatcher} reads the incoming messages once {@link #start()} is called.
 */
public abstract class Connection {

    /** Reason code of a channel open refused for its unknown type. */
    public static final int UNKNOWN_CHANNEL_TYPE = 3;

    /**
     * Not assigned in this class; start hands whatever it holds to a new thread, so it must be set
     * before start.
     */
    protected Dispatcher dispatcher;
    protected final Transport transport;
    protected final SshLogger logger;

    /**
     * Channel type to handler, guarded by its own monitor because the dispatcher thread reads it
     * while callers add to it.
     */
    private final Map channelHandlers = new HashMap();
    /**
     * Local channel number, boxed as Integer, to Channel; dispatch finds each channel message's
     * target here by its recipient number.
     */
    private final Map channels = new HashMap();
    /**
     * Counts up from zero and is never reused after removeChannel; past 2147483647 the increment
     * wraps to -2147483648.
     */
    private int nextChannel;
    /**
     * Lets only one global request wait at a time; replies carry no request number, so a reply is
     * matched to whichever request is waiting.
     */
    private final Object globalRequestLock = new Object();
    private final Object globalReplyLock = new Object();
    /**
     * The latest global reply from the dispatcher, null while none has arrived for the current
     * request; read and written only under globalReplyLock.
     */
    private Message globalReply;
    /**
     * Set once the dispatcher stops; volatile so waiting callers and addChannel see it without
     * taking the dispatcher's locks.
     */
    private volatile IOException failure;

    protected Connection(Transport transport, ConnectionConfiguration configuration) {
        Preconditions.checkNotNull(transport);
        Preconditions.checkNotNull(configuration);
        this.transport = transport;
        this.logger = configuration.createLogger();
        transport.addMessageReader(SshMsgGlobalRequest.TYPE, SshMsgGlobalRequest::readFrom);
        transport.addMessageReader(SshMsgRequestSuccess.TYPE, SshMsgRequestSuccess::readFrom);
        transport.addMessageReader(SshMsgRequestFailure.TYPE, SshMsgRequestFailure::readFrom);
        transport.addMessageReader(SshMsgChannelOpen.TYPE, SshMsgChannelOpen::readFrom);
        transport.addMessageReader(SshMsgChannelOpenConfirmation.TYPE, SshMsgChannelOpenConfirmation::readFrom);
        transport.addMessageReader(SshMsgChannelOpenFailure.TYPE, SshMsgChannelOpenFailure::readFrom);
        transport.addMessageReader(SshMsgChannelWindowAdjust.TYPE, SshMsgChannelWindowAdjust::readFrom);
        transport.addMessageReader(SshMsgChannelData.TYPE, SshMsgChannelData::readFrom);
        // Extended data is read into the same SshMsgChannelData class by its own reader.
        transport.addMessageReader(SshMsgChannelData.EXTENDED_TYPE, SshMsgChannelData::readExtendedFrom);
        transport.addMessageReader(SshMsgChannelEof.TYPE, SshMsgChannelEof::readFrom);
        transport.addMessageReader(SshMsgChannelClose.TYPE, SshMsgChannelClose::readFrom);
        transport.addMessageReader(SshMsgChannelRequest.TYPE, SshMsgChannelRequest::readFrom);
        transport.addMessageReader(SshMsgChannelSuccess.TYPE, SshMsgChannelSuccess::readFrom);
        transport.addMessageReader(SshMsgChannelFailure.TYPE, SshMsgChannelFailure::readFrom);
    }

    /** Makes the handler answer the server's requests to open channels of the type. */
    public void addChannelHandler(String type, ChannelRequestHandler handler) {
        Preconditions.checkNotNull(type);
        Preconditions.checkNotNull(handler);
        synchronized (channelHandlers) {
            channelHandlers.put(type, handler);
        }
    }

    /** Starts reading and dispatching the incoming messages in a thread of the dispatcher. */
    public void start() {
        // A daemon thread, so a dispatcher blocked in readMessage does not keep the JVM alive; it
        // ends only when reading or dispatching throws.
        Thread thread = new Thread(dispatcher);
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Sends a global request; with a wanted reply, waits for it and returns the success, or throws on a failure.
     */
    public SshMsgRequestSuccess globalRequest(String name, boolean wantReply, byte[] data) throws IOException, ConnectionException {
        synchronized (globalRequestLock) {
            synchronized (globalReplyLock) {
                // Cleared before sending so the wait below only accepts a reply stored after this
                // point; a stray earlier reply would otherwise be taken as this one's.
                globalReply = null;
            }
            sendMessage(new SshMsgGlobalRequest(name, wantReply, data));
            if (!wantReply) {
                return null;
            }
            synchronized (globalReplyLock) {
                // Loops to survive spurious wake-ups; stop sets failure and notifies, so a dead
                // connection ends the wait instead of blocking for ever.
                while (globalReply == null && failure == null) {
                    waitFor(globalReplyLock);
                }
                if (!(globalReply instanceof SshMsgRequestSuccess)) {
                    // A refusal, or no reply because the connection failed, throws; the message is
                    // the failure's text once the connection has failed, otherwise the request
                    // name.
                    throw new ConnectionException(failure == null ? name : failure.getMessage());
                }
                return (SshMsgRequestSuccess) globalReply;
            }
        }
    }

    /** Waits on the lock, which the caller holds. */
    public static void waitFor(Object lock) throws InterruptedIOException {
        try {
            // The caller must hold the lock's monitor, or wait throws
            // IllegalMonitorStateException; an interruption becomes an InterruptedIOException so
            // it travels with the other I/O errors.
            lock.wait();
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
    }

    public void sendMessage(Message message) throws IOException {
        transport.writeMessage(message);
    }

    /** Gives the channel its local number, under which its messages come. */
    public int addChannel(Channel channel) throws ConnectionException {
        synchronized (channels) {
            // After a failure no channel may be added: stop has already notified and cleared the
            // open channels, so a new one would never learn of the close.
            if (failure != null) {
                throw new ConnectionException(failure.getMessage());
            }
            channels.put(nextChannel, channel);
            // Returns the value before the increment, so the first channel gets 0 and the next 1.
            return nextChannel++;
        }
    }

    public void removeChannel(int localChannel) {
        synchronized (channels) {
            // The int is boxed to Integer, matching the keys addChannel puts; later messages for
            // this number are then dropped by dispatch.
            channels.remove(localChannel);
        }
    }

    // the transport ended: every channel and waiting request ends with it
    private void stop(IOException e) {
        // Set before notifying, so the woken global request and any later addChannel see the
        // failure.
        failure = e;
        transport.close();
        synchronized (globalReplyLock) {
            globalReplyLock.notifyAll();
        }
        ArrayList open;
        synchronized (channels) {
            // Copied and cleared under the lock and notified outside it, so connectionClosed runs
            // without the map's monitor held and a removeChannel from it finds nothing left.
            open = new ArrayList(channels.values());
            channels.clear();
        }
        for (Iterator i = open.iterator(); i.hasNext(); ) {
            ((Channel) i.next()).connectionClosed(e.getMessage());
        }
    }

    /**
     * Reads the incoming messages and hands them on: channel messages to their channel, channel opens to the
     * handler of their type, global replies to the waiting request.
     */
    public static class Dispatcher implements Runnable {

        private final Connection connection;

        public Dispatcher(Connection connection) {
            Preconditions.checkNotNull(connection);
            this.connection = connection;
        }

        /**
         * The loop ends only when reading or dispatching throws an IOException, which is logged
         * and shuts the connection down through stop.
         */
        public void run() {
            try {
                while (true) {
                    dispatch(connection.transport.readMessage());
                }
            } catch (IOException e) {
                connection.logger.logException(e);
                connection.stop(e);
            }
        }

        protected void dispatch(Message message) throws IOException {
            if (message instanceof ChannelMessage) {
                Channel channel;
                synchronized (connection.channels) {
                    // Looked up under the map lock but handled outside it, so a slow channel does
                    // not hold up addChannel or removeChannel on other threads.
                    channel = (Channel) connection.channels.get(((ChannelMessage) message).getRecipientChannel());
                }
                // Messages for unknown or already removed channel numbers are dropped without
                // reply.
                if (channel != null) {
                    channel.handle((ChannelMessage) message);
                }
            } else if (message instanceof SshMsgChannelOpen) {
                SshMsgChannelOpen open = (SshMsgChannelOpen) message;
                ChannelRequestHandler handler;
                synchronized (connection.channelHandlers) {
                    handler = (ChannelRequestHandler) connection.channelHandlers.get(open.getChannelType());
                }
                // With no handler for the type, the open is refused with reason 3,
                // UNKNOWN_CHANNEL_TYPE, addressed to the server's sender channel; a handler
                // returning null means nothing is sent here.
                Message reply = handler != null ? handler.handle(open, connection)
                                                : new SshMsgChannelOpenFailure(open.getSenderChannel(), UNKNOWN_CHANNEL_TYPE, "", "");
                if (reply != null) {
                    connection.sendMessage(reply);
                }
            } else if (message instanceof SshMsgGlobalRequest) {
                // Each global request from the server is refused, and answered only if it asks for
                // a reply.
                if (((SshMsgGlobalRequest) message).wantReply()) {
                    connection.sendMessage(new SshMsgRequestFailure());
                }
            } else if (message instanceof SshMsgRequestSuccess || message instanceof SshMsgRequestFailure) {
                synchronized (connection.globalReplyLock) {
                    // Stored and notified under the lock the waiting globalRequest holds between
                    // checks, so the reply cannot arrive unseen; a reply with no request waiting
                    // stays until the next request clears it.
                    connection.globalReply = message;
                    connection.globalReplyLock.notifyAll();
                }
            } else {
                // Any other message is logged as a warning with its type number and otherwise
                // ignored.
                connection.logger.warning("< " + message.getType());
            }
        }
    }
}
