/*
 * Frames messages into SSH binary packets and back. writeMessage serializes a message, pads it to
 * the block size, computes a MAC over the sequence number and the plain packet, then encrypts.
 * readPacket reverses these steps and checks the length, the MAC and the padding. readMessage
 * parses each payload with the reader registered for its first byte, passes dispatchable messages
 * to the handlers here, and returns the rest. Packets travel in the clear until a subclass calls
 * setOutgoingKeys and setIncomingKeys. A lock guards writing together with the outgoing keys and
 * sequence number; the incoming state is used only by readPacket.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.messages.SshMsgDebug;
import com.elrorio.inet.ssh.transport.messages.SshMsgDisconnect;
import com.elrorio.inet.ssh.transport.messages.SshMsgIgnore;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnimplemented;
import com.elrorio.inet.ssh.transport.messages.SshMsgUnknown;
import com.elrorio.inet.ssh.transport.messages.TransportDispatchable;
import com.elrorio.inet.ssh.transport.messages.TransportMessageDispatcher;
import com.elrorio.util.Preconditions;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

/**
 * The SSH binary packet protocol (RFC 4253, 6): packets with sequence numbers, once keys are set
 * encrypted with aes128-ctr and authenticated with hmac-sha2-256, no compression. Messages are read through
 * the readers added for their types; the transport messages are handled here.
 */
public abstract class Transport implements TransportMessageDispatcher {

    /** The largest packet accepted, as RFC 4253 asks at least. */
    public static final int MAX_PACKET_LENGTH = 35000 * 8;

    protected final DataInputStream in;
    protected final OutputStream out;
    protected final SshLogger logger;
    protected ProtocolVersion clientVersion;
    protected ProtocolVersion serverVersion;
    /** The payload of the packet read last. */
    protected byte[] payload;

    protected final SecureRandom random = new SecureRandom();
    /**
     * Maps a boxed message type to its reader; registering a type again replaces the earlier
     * reader, and every access holds this map's monitor.
     */
    private final Map readers = new HashMap();
    /**
     * Held while a packet is built and sent and while outgoing keys change, so a packet's sequence
     * number and cipher position belong to one message.
     */
    private final Object writeLock = new Object();
    private Cipher encryptor;
    private Mac outgoingMac;
    /**
     * Counts every packet sent, including clear ones; it wraps negative past Integer.MAX_VALUE,
     * but putInt writes the same 32 bits, so counting runs modulo 2^32.
     */
    private int outgoingSequence;
    private Cipher decryptor;
    private Mac incomingMac;
    private int incomingSequence;
    private int lastSequence;
    private volatile boolean closed;

    protected Transport(InputStream in, OutputStream out, SshLogger logger) {
        Preconditions.checkNotNull(in);
        Preconditions.checkNotNull(out);
        Preconditions.checkNotNull(logger);
        this.in = new DataInputStream(in);
        this.out = out;
        this.logger = logger;
        // Every connection registers the transport messages; subclasses add their own types after
        // super returns.
        addMessageReader(SshMsgDisconnect.TYPE, SshMsgDisconnect::readFrom);
        addMessageReader(SshMsgIgnore.TYPE, SshMsgIgnore::readFrom);
        addMessageReader(SshMsgUnimplemented.TYPE, SshMsgUnimplemented::readFrom);
        addMessageReader(SshMsgDebug.TYPE, SshMsgDebug::readFrom);
    }

    public ProtocolVersion getServerVersion() {
        return serverVersion;
    }

    /** Makes messages of the type be read by the reader; other types are read as {@link SshMsgUnknown}. */
    public void addMessageReader(int type, MessageReader reader) {
        synchronized (readers) {
            readers.put(type, reader);
        }
    }

    public void writeMessage(Message message) throws IOException {
        SshWriter writer = new SshWriter();
        message.writeTo(writer);
        byte[] data = writer.toByteArray();
        synchronized (writeLock) {
            int blockSize = encryptor == null ? 8 : encryptor.getBlockSize();
            // Length, padding byte, payload and padding must fill whole blocks: 12 payload bytes
            // at block 8 give 17 % 8 = 1, so 7 padding bytes and 24 in total.
            int padding = blockSize - (data.length + 5) % blockSize;
            // At least 4 padding bytes are needed: 10 payload bytes give 15 % 8 = 7, so padding 1
            // grows to 9, again 24 bytes.
            if (padding < 4) {
                padding += blockSize;
            }
            byte[] packet = new byte[data.length + 5 + padding];
            // The length counts everything after itself, so a 24-byte packet carries 20.
            putInt(packet.length - 4, packet, 0);
            packet[4] = (byte) padding;
            System.arraycopy(data, 0, packet, 5, data.length);
            byte[] padBytes = new byte[padding];
            random.nextBytes(padBytes);
            System.arraycopy(padBytes, 0, packet, 5 + data.length, padding);
            // The MAC is computed before encryption and sent after the ciphertext; without keys
            // nothing is appended.
            byte[] mac = outgoingMac == null ? new byte[0] : computeMac(outgoingMac, outgoingSequence, packet);
            // CTR update carries the counter from packet to packet, so the cipher must see every
            // packet in order.
            out.write(encryptor == null ? packet : encryptor.update(packet));
            out.write(mac);
            out.flush();
            // Advanced only after a successful flush; if writing throws, the number is not used
            // up.
            outgoingSequence++;
        }
        logger.info("> " + message.getType());
    }

    /**
     * Reads the next message that is not for the transport itself: ignore, debug and unimplemented are taken
     * here, an unknown type is answered with unimplemented, a disconnect ends the transport.
     */
    public Message readMessage() throws IOException {
        while (true) {
            byte[] data = readPacket();
            SshReader reader = new SshReader(data);
            int type = reader.readUnsignedByte();
            MessageReader messageReader;
            synchronized (readers) {
                messageReader = (MessageReader) readers.get(type);
            }
            logger.info("< " + type);
            // A type with no reader keeps its remaining bytes in an unknown message, which the
            // dispatcher answers with unimplemented.
            Message message = messageReader == null ? new SshMsgUnknown(type, reader.readAllBytes())
                                                    : messageReader.readFrom(reader);
            // A dispatchable message whose handler returns true is consumed; all three handlers in
            // this class return true.
            if (message instanceof TransportDispatchable && ((TransportDispatchable) message).accept(this)) {
                continue;
            }
            // The peer's disconnect closes both streams and ends the read with an IOException
            // carrying its description.
            if (message instanceof SshMsgDisconnect) {
                close();
                throw new IOException(((SshMsgDisconnect) message).getDescription());
            }
            if (message instanceof SshMsgUnimplemented) {
                logger.warning("< " + message.getType() + " " + ((SshMsgUnimplemented) message).getMessageNo());
                continue;
            }
            return message;
        }
    }

    /** Reads one packet and returns its payload. */
    protected byte[] readPacket() throws IOException {
        // The first read is one block, the least that holds the encrypted length: 8 bytes in the
        // clear, 16 with AES.
        int blockSize = decryptor == null ? 8 : decryptor.getBlockSize();
        byte[] first = new byte[blockSize];
        in.readFully(first);
        if (decryptor != null) {
            first = decryptor.update(first);
        }
        int length = getInt(first, 0);
        // With blocks of 8, a length of 20 gives 24 bytes and passes, while 21 fails; lengths
        // below 12 are also refused.
        if (length < 12 || length > MAX_PACKET_LENGTH || (length + 4) % blockSize != 0) {
            throw new IOException("packet length " + length);
        }
        byte[] packet = new byte[length + 4];
        System.arraycopy(first, 0, packet, 0, blockSize);
        in.readFully(packet, blockSize, packet.length - blockSize);
        if (decryptor != null) {
            // Continues the same CTR stream, so the counter lines up after the first block
            // decrypted above.
            byte[] rest = decryptor.update(packet, blockSize, packet.length - blockSize);
            System.arraycopy(rest, 0, packet, blockSize, rest.length);
        }
        if (incomingMac != null) {
            byte[] mac = new byte[incomingMac.getMacLength()];
            in.readFully(mac);
            if (!MessageDigest.isEqual(mac, computeMac(incomingMac, incomingSequence, packet))) {
                throw new IOException("MAC");
            }
        }
        // The sequence advances only after the MAC passes, but before the padding check, so a
        // packet with bad padding still uses its number.
        lastSequence = incomingSequence++;
        int padding = packet[4] & 0xff;
        // The padding must be at least 4 and must leave room for its own length byte: a length of
        // 20 allows padding up to 19.
        if (padding < 4 || padding > length - 1) {
            throw new IOException("padding length " + padding);
        }
        // A length of 20 with padding 7 leaves 12 payload bytes, copied from offset 5.
        byte[] data = new byte[length - 1 - padding];
        System.arraycopy(packet, 5, data, 0, data.length);
        payload = data;
        return data;
    }

    /** Encrypts and authenticates the packets written from now on. */
    protected void setOutgoingKeys(byte[] iv, byte[] key, byte[] macKey) throws IOException {
        // Under the write lock, so no packet is encrypted with the old cipher and authenticated
        // with the new MAC.
        synchronized (writeLock) {
            encryptor = createCipher(Cipher.ENCRYPT_MODE, iv, key);
            outgoingMac = createMac(macKey);
        }
    }

    /** Decrypts and checks the packets read from now on. */
    protected void setIncomingKeys(byte[] iv, byte[] key, byte[] macKey) throws IOException {
        decryptor = createCipher(Cipher.DECRYPT_MODE, iv, key);
        incomingMac = createMac(macKey);
    }

    private static Cipher createCipher(int mode, byte[] iv, byte[] key) throws IOException {
        try {
            Cipher cipher = Cipher.getInstance("AES/CTR/NoPadding");
            // Only the first 16 bytes of key and IV are used, so the longer derived values fit.
            cipher.init(mode, new SecretKeySpec(key, 0, 16, "AES"), new IvParameterSpec(iv, 0, 16));
            return cipher;
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }

    private static Mac createMac(byte[] key) throws IOException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, 0, 32, "HmacSHA256"));
            return mac;
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }

    /**
     * Feeds the sequence as 4 big-endian bytes, then the packet; doFinal also resets the Mac for
     * the next packet.
     */
    private static byte[] computeMac(Mac mac, int sequence, byte[] packet) {
        byte[] number = new byte[4];
        putInt(sequence, number, 0);
        mac.update(number);
        return mac.doFinal(packet);
    }

    private static void putInt(int value, byte[] buffer, int offset) {
        buffer[offset] = (byte) (value >>> 24);
        buffer[offset + 1] = (byte) (value >>> 16);
        buffer[offset + 2] = (byte) (value >>> 8);
        buffer[offset + 3] = (byte) value;
    }

    /**
     * Each byte is masked to 0..255 before shifting; a first byte of 0x80 or more gives a negative
     * int, which the length check then refuses.
     */
    private static int getInt(byte[] buffer, int offset) {
        return ((buffer[offset] & 0xff) << 24) | ((buffer[offset + 1] & 0xff) << 16)
               | ((buffer[offset + 2] & 0xff) << 8) | (buffer[offset + 3] & 0xff);
    }

    public boolean onSshMsgIgnore(SshMsgIgnore message) {
        return true;
    }

    public boolean onSshMsgDebug(SshMsgDebug message) {
        logger.info(message.getMessage());
        return true;
    }

    public boolean onSshMsgUnknown(SshMsgUnknown message) {
        try {
            // Masking gives the unsigned uint32, so a sequence number that wrapped negative is
            // still reported correctly.
            writeMessage(new SshMsgUnimplemented(lastSequence & 0xffffffffL));
        } catch (IOException e) {
            logger.logException(e);
        }
        return true;
    }

    /** Sends a disconnect, then closes the streams. */
    public void disconnect() {
        // close sets the flag first, so a disconnect after close sends nothing.
        if (closed) {
            return;
        }
        try {
            writeMessage(new SshMsgDisconnect(SshMsgDisconnect.BY_APPLICATION, "", ""));
        } catch (IOException e) {
            logger.logException(e);
        }
        close();
    }

    public void close() {
        closed = true;
        try {
            in.close();
        } catch (IOException e) {
            // already closed
        }
        try {
            out.close();
        } catch (IOException e) {
            // already closed
        }
    }

    public boolean isClosed() {
        return closed;
    }
}
