package com.elrorio.inet.ssh.util.keyreader.openssh;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.DSAParams;
import java.security.interfaces.DSAPrivateKey;
import java.security.interfaces.DSAPublicKey;
import java.util.Arrays;
import java.util.Base64;

import org.junit.jupiter.api.Test;

public class DSAFormatTest {

    public static KeyPair dsaKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("DSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** The DER body of an OpenSSH DSA key: a sequence of version, p, q, g, y, x. */
    public static byte[] der(KeyPair pair) {
        DSAPrivateKey key = (DSAPrivateKey) pair.getPrivate();
        DSAParams params = key.getParams();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        for (BigInteger i : new BigInteger[] { BigInteger.ZERO, params.getP(), params.getQ(), params.getG(),
                ((DSAPublicKey) pair.getPublic()).getY(), key.getX() }) {
            tlv(body, 0x02, i.toByteArray());
        }
        ByteArrayOutputStream der = new ByteArrayOutputStream();
        tlv(der, 0x30, body.toByteArray());
        return der.toByteArray();
    }

    private static void tlv(ByteArrayOutputStream out, int tag, byte[] value) {
        out.write(tag);
        if (value.length >= 0x80) {
            out.write(0x82);
            out.write(value.length >> 8);
        }
        out.write(value.length);
        out.writeBytes(value);
    }

    public static byte[] pem(byte[] der) {
        return ("-----BEGIN DSA PRIVATE KEY-----\n" + Base64.getMimeEncoder(64, new byte[] { '\n' }).encodeToString(der)
                + "\n-----END DSA PRIVATE KEY-----\n").getBytes(StandardCharsets.US_ASCII);
    }

    @Test
    void readsUnencryptedKeyMatchingTheFile() throws Exception {
        KeyPair pair = dsaKeyPair();
        KeyPairSpec spec = new DSAFormat().read(new ByteArrayInputStream(pem(der(pair))), null);
        java.security.KeyFactory factory = java.security.KeyFactory.getInstance("DSA");
        assertEquals(pair.getPublic(), factory.generatePublic(spec.getPublicKeySpec()));
        assertEquals(pair.getPrivate(), factory.generatePrivate(spec.getPrivateKeySpec()));
    }

    @Test
    void malformedFileIsFormatException() throws Exception {
        byte[] der = der(dsaKeyPair());
        byte[] truncated = pem(Arrays.copyOf(der, der.length / 2));
        assertThrows(FormatException.class, () -> new DSAFormat().read(new ByteArrayInputStream(truncated), null));
        byte[] unclosed = Arrays.copyOf(pem(der), 100);
        assertThrows(FormatException.class, () -> new DSAFormat().read(new ByteArrayInputStream(unclosed), null));
    }
}
