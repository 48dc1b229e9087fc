package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.security.GeneralSecurityException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;

/**
 * Creates the ciphers that private key files are encrypted with: <code>DES-EDE3-CBC</code> of <i>OpenSSH</i> PEM files
 * (padded) and <code>3des-cbc</code> of <i>ssh.com</i> files (not padded).
 *
 */
public class CipherFactory {

    /**
     * Creates a cipher that decrypts.
     *
     * @param name
     *            cipher name as the file gives it
     * @param keyFactory
     *            creates the key and IV
     * @return the initialized cipher
     * @throws GeneralSecurityException
     *             if the cipher is not known or cannot be initialized
     */
    public Cipher createDecipher(String name, IKeyFactory keyFactory) throws GeneralSecurityException {
        return createCipher(Cipher.DECRYPT_MODE, name, keyFactory);
    }

    /**
     * Creates a cipher that encrypts.
     *
     * @see #createDecipher(String, IKeyFactory)
     */
    public Cipher createEncipher(String name, IKeyFactory keyFactory) throws GeneralSecurityException {
        return createCipher(Cipher.ENCRYPT_MODE, name, keyFactory);
    }

    private Cipher createCipher(int mode, String name, IKeyFactory keyFactory) throws GeneralSecurityException {
        Preconditions.checkNotNull(name);
        Preconditions.checkNotNull(keyFactory);
        String padding;
        if (name.equals("DES-EDE3-CBC")) {
            padding = "PKCS5Padding";
        } else if (name.equals("3des-cbc")) {
            padding = "NoPadding";
        } else {
            throw new NoSuchAlgorithmException(name);
        }
        Cipher cipher = Cipher.getInstance("DESede/CBC/" + padding);
        cipher.init(mode, keyFactory.createKey("DESede", 24), new IvParameterSpec(keyFactory.createIv(8)));
        return cipher;
    }
}
