/*
 * Runs the client side of an SSH connection. connect exchanges version lines and then does one key
 * exchange, after which packets in both directions are encrypted and authenticated. Each algorithm
 * list offers a single name, which the server must also list. The client makes an X25519 agreement
 * and hashes both versions, both KEXINIT payloads, the host key, both ephemeral keys and the
 * secret. It checks the server's RSA signature over that hash and derives six keys. The first
 * exchange hash becomes the session identifier.
 */
package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.SshReader;
import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexEcdhInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexEcdhReply;
import com.elrorio.inet.ssh.transport.messages.SshMsgKexInit;
import com.elrorio.inet.ssh.transport.messages.SshMsgNewKeys;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.inet.ssh.transport.messages.SshMsgServiceRequest;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.MessageDigest;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.RSAPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.Arrays;
import javax.crypto.KeyAgreement;

/**
 * The client side of the transport: the version exchange, the key exchange (curve25519-sha256 with an
 * rsa-sha2-256 host key, aes128-ctr, hmac-sha2-256, no compression) and service requests.
 */
public class TransportClient extends Transport {

    public static final ProtocolVersion VERSION = new ProtocolVersion("2.0", "Java", null);

    /**
     * Ten lists in SshMsgKexInit index order: the first eight hold one name each, and the two
     * language lists are empty.
     */
    private static final String[][] ALGORITHMS = {
        {"curve25519-sha256"}, {"rsa-sha2-256"}, {"aes128-ctr"}, {"aes128-ctr"},
        {"hmac-sha2-256"}, {"hmac-sha2-256"}, {"none"}, {"none"}, {}, {}};

    /** The DER prefix of an X.509 encoded X25519 public key, before its 32 bytes. */
    private static final byte[] X25519_PREFIX = {
        0x30, 0x2a, 0x30, 0x05, 0x06, 0x03, 0x2b, 0x65, 0x6e, 0x03, 0x21, 0x00};

    private byte[] sessionIdentifier;

    public TransportClient(InputStream in, OutputStream out, SshLogger logger) {
        super(in, out, logger);
        addMessageReader(SshMsgServiceAccept.TYPE, SshMsgServiceAccept::readFrom);
        addMessageReader(SshMsgKexInit.TYPE, SshMsgKexInit::readFrom);
        addMessageReader(SshMsgKexEcdhReply.TYPE, SshMsgKexEcdhReply::readFrom);
        addMessageReader(SshMsgNewKeys.TYPE, SshMsgNewKeys::readFrom);
    }

    /** Exchanges versions and keys; afterwards the packets are encrypted. */
    public void connect() throws IOException {
        clientVersion = VERSION;
        // The version line, ended by CR LF, goes out as raw bytes before any packet.
        out.write((clientVersion + "\r\n").getBytes(StandardCharsets.US_ASCII));
        out.flush();
        serverVersion = ProtocolVersion.parse(readVersionLine());
        // A server that announces 1.99 also speaks 2.0, so both are accepted.
        if (!serverVersion.getProtocolVersion().equals("2.0") && !serverVersion.getProtocolVersion().equals("1.99")) {
            throw new IOException(serverVersion.toString());
        }
        exchangeKeys();
    }

    // lines before the version line are skipped (RFC 4253, 4.2)
    private String readVersionLine() throws IOException {
        while (true) {
            ByteArrayOutputStream line = new ByteArrayOutputStream();
            int b;
            while ((b = in.read()) != '\n') {
                // End of stream, or a 257th byte before the newline, fails; up to 256 bytes,
                // including a carriage return, are accepted.
                if (b < 0 || line.size() > 255) {
                    throw new IOException(line.toString("US-ASCII"));
                }
                line.write(b);
            }
            String text = line.toString("US-ASCII");
            if (text.endsWith("\r")) {
                text = text.substring(0, text.length() - 1);
            }
            if (text.startsWith("SSH-")) {
                return text;
            }
        }
    }

    private void exchangeKeys() throws IOException {
        try {
            byte[] cookie = new byte[16];
            random.nextBytes(cookie);
            SshMsgKexInit clientInit = new SshMsgKexInit(cookie, ALGORITHMS, false);
            SshWriter initPayload = new SshWriter();
            // Serialized here too, so the exact payload bytes are at hand for the exchange hash.
            clientInit.writeTo(initPayload);
            writeMessage(clientInit);
            SshMsgKexInit serverInit = (SshMsgKexInit) expect(SshMsgKexInit.TYPE);
            // Taken right after expect, before another read replaces it, to get the server's
            // KEXINIT bytes as they arrived.
            byte[] serverInitPayload = payload;
            // Only the first eight lists are checked, because the language lists have no element 0
            // to index.
            for (int i = 0; i < SshMsgKexInit.LANGUAGES_CLIENT_TO_SERVER; i++) {
                if (!Arrays.asList(serverInit.getNameList(i)).contains(ALGORITHMS[i][0])) {
                    throw new IOException("no " + ALGORITHMS[i][0]);
                }
            }

            KeyPairGenerator generator = KeyPairGenerator.getInstance("X25519");
            KeyPair keyPair = generator.generateKeyPair();
            byte[] encoded = keyPair.getPublic().getEncoded();
            // The X.509 encoding of an X25519 key ends with the 32 raw key bytes, which are what
            // goes on the wire.
            byte[] clientKey = Arrays.copyOfRange(encoded, encoded.length - 32, encoded.length);
            writeMessage(new SshMsgKexEcdhInit(clientKey));
            SshMsgKexEcdhReply reply = (SshMsgKexEcdhReply) expect(SshMsgKexEcdhReply.TYPE);
            byte[] serverKey = reply.getPublicKey();
            if (serverKey.length != 32) {
                throw new IOException("Q_S");
            }
            // Rebuilds an X.509 encoding from the fixed prefix and the server's 32 bytes so that
            // KeyFactory can parse it.
            byte[] spec = Arrays.copyOf(X25519_PREFIX, X25519_PREFIX.length + 32);
            System.arraycopy(serverKey, 0, spec, X25519_PREFIX.length, 32);
            KeyAgreement agreement = KeyAgreement.getInstance("X25519");
            agreement.init(keyPair.getPrivate());
            agreement.doPhase(KeyFactory.getInstance("X25519").generatePublic(new X509EncodedKeySpec(spec)), true);
            // The secret is read as a non-negative big-endian number and hashed as an mpint.
            BigInteger secret = new BigInteger(1, agreement.generateSecret());

            SshWriter hash = new SshWriter();
            // The input order is V_C, V_S, I_C, I_S, K_S, Q_C, Q_S, then K; any other order breaks
            // the signature check.
            hash.writeString(clientVersion.toString());
            hash.writeString(serverVersion.toString());
            hash.writeString(initPayload.toByteArray());
            hash.writeString(serverInitPayload);
            hash.writeString(reply.getHostKey());
            hash.writeString(clientKey);
            hash.writeString(serverKey);
            hash.writeMpint(secret);
            byte[] exchangeHash = MessageDigest.getInstance("SHA-256").digest(hash.toByteArray());
            verifyHostKey(reply.getHostKey(), reply.getSignature(), exchangeHash);
            // Only the first exchange sets the identifier; a later exchange keeps it while
            // deriving keys from its own hash.
            if (sessionIdentifier == null) {
                sessionIdentifier = exchangeHash;
            }

            // NEWKEYS still goes out under the old keys, so the outgoing keys switch only after it
            // is sent.
            writeMessage(new SshMsgNewKeys());
            // A, C and E give the client-to-server IV, cipher key and MAC key; B, D and F give the
            // server-to-client ones.
            setOutgoingKeys(deriveKey(secret, exchangeHash, 'A'), deriveKey(secret, exchangeHash, 'C'),
                            deriveKey(secret, exchangeHash, 'E'));
            // The server's NEWKEYS arrives under the old keys, so the incoming keys change only
            // after it is read.
            expect(SshMsgNewKeys.TYPE);
            setIncomingKeys(deriveKey(secret, exchangeHash, 'B'), deriveKey(secret, exchangeHash, 'D'),
                            deriveKey(secret, exchangeHash, 'F'));
        } catch (GeneralSecurityException e) {
            throw new IOException(e.toString());
        }
    }

    // the host key is "ssh-rsa" e n, its signature "rsa-sha2-256" s over the exchange hash
    private static void verifyHostKey(byte[] hostKey, byte[] signature, byte[] exchangeHash)
            throws IOException, GeneralSecurityException {
        SshReader key = new SshReader(hostKey);
        if (!key.readString().equals("ssh-rsa")) {
            throw new IOException("host key");
        }
        // The blob holds e before n, while RSAPublicKeySpec takes the modulus first.
        BigInteger exponent = key.readMpint();
        PublicKey publicKey = KeyFactory.getInstance("RSA").generatePublic(new RSAPublicKeySpec(key.readMpint(), exponent));
        SshReader blob = new SshReader(signature);
        if (!blob.readString().equals("rsa-sha2-256")) {
            throw new IOException("signature");
        }
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        // SHA256withRSA hashes H once more, so H itself is the signed data.
        verifier.update(exchangeHash);
        if (!verifier.verify(blob.readStringAsByteArray())) {
            throw new IOException("host key signature");
        }
    }

    // HASH(K || H || letter || session_id) is 32 bytes, as long as the longest key needed
    private byte[] deriveKey(BigInteger secret, byte[] exchangeHash, char letter)
            throws IOException, GeneralSecurityException {
        SshWriter data = new SshWriter();
        data.writeMpint(secret);
        data.write(exchangeHash);
        data.writeByte(letter);
        data.write(sessionIdentifier);
        return MessageDigest.getInstance("SHA-256").digest(data.toByteArray());
    }

    /** Reads the next message, which must be of the type. */
    public Message expect(int type) throws IOException {
        // readMessage has already consumed transport messages, so any other type here is out of
        // order.
        Message message = readMessage();
        if (message.getType() != type) {
            throw new IOException("message " + message.getType() + " where " + type + " was expected");
        }
        return message;
    }

    /** Asks for the service (RFC 4253, 10) and waits for its acceptance. */
    public void requestService(String serviceName) throws IOException {
        Preconditions.checkNotNull(serviceName);
        writeMessage(new SshMsgServiceRequest(serviceName));
        expect(SshMsgServiceAccept.TYPE);
    }

    /** The exchange hash of the first key exchange, which identifies this session. */
    public byte[] getSessionIdentifier() {
        return sessionIdentifier;
    }
}
