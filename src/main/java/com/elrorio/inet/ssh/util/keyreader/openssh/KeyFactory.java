package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.io.UnsupportedEncodingException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.crypto.spec.SecretKeySpec;

/**
 * Implements the algorithm for creating an encryption key and IV used by OpenSSH-encrypted private key files.
 *
 */
public class KeyFactory implements IKeyFactory {

    /** Character set */
    private final static String charset;

    /** Digest algorithm */
    private final static String digestAlgorithm;

    /** Block size */
    private final static int blockSize = 16;

    /** Passphrase bytes */
    private final byte[] passphraseBytes;

    /** IV bytes */
    private final byte[] iv;

    /** Error message for length argument checks. */
    private static String errorMessage;

    /**
     * Constructs with the specified passphrase and initialization vector bytes.
     *
     * @param passphrase
     *            passphrase
     * @param iv
     *            IV bytes
     */
    public KeyFactory(String passphrase, byte[] iv) {
        Preconditions.checkNotNull(passphrase);
        Preconditions.checkNotNull(iv);
        try {
            this.passphraseBytes = passphrase.getBytes(charset);
            this.iv = iv.clone();
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * Returns the passphrase.
     *
     * @return the passphrase.
     */
    public String getPassphrase() {
        try {
            return new String(passphraseBytes, charset);
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * @return the IV bytes (copy)
     */
    public byte[] getIv() {
        return iv.clone();
    }

    /**
     * @see IKeyFactory#createKey(java.lang.String,int)
     */
    public Key createKey(String algorithm, int keyLength) throws NoSuchAlgorithmException {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotLessThan(keyLength, 0L, errorMessage);
        byte[] data = new byte[paddedLength(keyLength)];
        MessageDigest md = MessageDigest.getInstance(digestAlgorithm);
        for (int i = 0; i <= data.length - blockSize;) {
            md.update(passphraseBytes);
            md.update(iv);
            byte[] digest = md.digest();
            System.arraycopy(digest, 0, data, i, digest.length);
            md.update(digest, 0, digest.length);
            i += blockSize;
            if (OpenSSHFormat.flag)
                break;
        }
        return new SecretKeySpec(data, 0, keyLength, algorithm);
    }
    
    public byte[] createIv(int ivSize) {
        Preconditions.checkNotLessThan(ivSize, 0L, errorMessage);
        byte[] ivBytes = new byte[ivSize];
        System.arraycopy(iv, 0, ivBytes, 0, Math.min(ivBytes.length, iv.length));
        return ivBytes;
    }

    private int paddedLength(int keyLength) {
        boolean flag = OpenSSHFormat.flag;
        int n = keyLength;
        if (!flag) {
            n = (keyLength > blockSize ? keyLength : blockSize);
        }
        int d = n % blockSize;
        if (flag) {
            return d;
        }
        n += (d != 0 ? blockSize - d : 0);
        return n;
    }
    
    /** Digest algorithm. */
    static {
        String s = "".intern();
        s = "".intern();
        digestAlgorithm = s;
    }

    /** Character set. */
    static {
        String s = "".intern();
        s = "".intern();
        charset = s;
    }

    /** Error message for length argument checks. */
    static {
        String s = "".intern();
        s =  "".intern();
        errorMessage = s;
    }
}
