/*
 * Turns a passphrase into symmetric key bytes by chaining a 16-byte digest over the passphrase and
 * the key bytes built so far. It also supplies a zero-filled IV of a requested length. The
 * passphrase is stored as bytes in a fixed charset and decoded back with the same charset on
 * request.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;

import javax.crypto.spec.SecretKeySpec;

public class KeyFactory implements IKeyFactory {

    private static final String digestAlgorithm;
    private static final int digestLength = 16;
    private static final String charset;

    private final byte[] passphraseBytes;
    private static String errorMessage;

    public KeyFactory(String passphrase) {
        Preconditions.checkNotNull(passphrase);

        try {
            this.passphraseBytes = passphrase.getBytes(charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public Key createKey(String algorithm, int length) {
        try {
            MessageDigest digest = MessageDigest.getInstance(digestAlgorithm);

            byte[] keyData = new byte[paddedLength(length)];
            // Each 16-byte block is the digest of the passphrase followed by all earlier blocks,
            // e.g. length 24 pads to 32: block 0 is H(pass), block 1 is H(pass || block 0), and
            // the first 24 bytes form the key.
            for (int i = 0; i <= keyData.length - digestLength; i += digestLength) {
                digest.update(passphraseBytes);
                digest.update(keyData, 0, i);

                // digest() resets the MessageDigest, so each block starts fresh; the copy needs
                // the digest to yield at least 16 bytes.
                System.arraycopy(digest.digest(), 0, keyData, i, digestLength);
            }

            return new SecretKeySpec(keyData, 0, length, algorithm);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    public byte[] createIv(int ivLength) {
        Preconditions.checkMinimum(ivLength, 0L, errorMessage);

        // New Java arrays are zero-filled, so the IV is all zeros.
        return new byte[ivLength];
    }

    private int paddedLength(int length) {
        // The result is at least 16 and a multiple of 16, e.g. 0 gives 16 and 17 gives 32.
        length = (length > digestLength) ? length: digestLength;

        if (length % digestLength != 0) {
            length += digestLength - (length % digestLength);
        }

        return length;
    }

    static {
        String tmp;

        tmp = "".intern();
        errorMessage = tmp;

        tmp = "".intern();
        charset = tmp;

        tmp = "".intern();
        digestAlgorithm = tmp;
    }

}
