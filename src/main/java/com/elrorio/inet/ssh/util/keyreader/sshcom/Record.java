/*
 * Holds one parsed key entry: the key algorithm name, the encryption algorithm name, the header
 * comments and the raw key bytes. The comment map and byte array are copied on entry, and the
 * bytes are copied again on exit. Decrypt and encrypt return new records instead of changing this
 * one.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.CipherFactory;
import com.elrorio.inet.ssh.util.keyreader.FormatException;
import com.elrorio.inet.ssh.util.keyreader.IKeyFactory;
import com.elrorio.util.Preconditions;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Record {

    public static final String NO_ENCRYPTION;

    private final String algorithm;
    private final String encryptionAlgorithm;
    private final Map comments;
    private final byte[] keyPairData;
    private static String[] descriptions;

    public Record(String algorithm, String encryptionAlgorithm, Map comments, byte[] keyPairData) {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(encryptionAlgorithm);
        Preconditions.checkNotNull(comments);
        Preconditions.checkNotNull(keyPairData);

        this.algorithm = algorithm;
        this.encryptionAlgorithm = encryptionAlgorithm;
        this.comments = new HashMap(comments);
        this.keyPairData = keyPairData.clone();
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public boolean isEncrypted() {
        // Matching ignores case, and any name other than NO_ENCRYPTION counts as encrypted.
        return !(encryptionAlgorithm.equalsIgnoreCase(NO_ENCRYPTION));
    }

    public String getEncryptionAlgorithm() {
        return encryptionAlgorithm;
    }

    public String getComment(String comment) {
        return (String) comments.get(comment);
    }

    public Iterator comments() {
        return comments.keySet().iterator();
    }

    public byte[] getKeyPairData() {
        // A copy is returned so callers cannot alter the stored key bytes.
        return keyPairData.clone();
    }

    public Record decrypt(CipherFactory cipherFactory, IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);

        if (!isEncrypted()) {
            // A plain record is returned as is, so calling decrypt on it again changes nothing.
            return this;
        }

        try {
            // The whole key data is deciphered in one doFinal call, and the result is tagged
            // NO_ENCRYPTION with the same comments.
            byte[] decipheredData = cipherFactory
                    .createDecipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);

            return new Record(algorithm, NO_ENCRYPTION, comments, decipheredData);
        } catch (Exception e) {
            // Any cipher or key failure is rethrown as FormatException carrying only the original
            // message.
            throw new FormatException(e.getMessage());
        }
    }

    public Record encrypt(String encryptionAlgorithm, CipherFactory cipherFactory,
            IKeyFactory keyFactory) throws FormatException {
        Preconditions.checkNotEmpty(encryptionAlgorithm);
        Preconditions.checkNotNull(cipherFactory);
        Preconditions.checkNotNull(keyFactory);

        try {
            byte[] encipheredData = cipherFactory
                    .createEncipher(encryptionAlgorithm, keyFactory).doFinal(keyPairData);

            return new Record(algorithm, encryptionAlgorithm, comments, encipheredData);
        } catch (Exception e) {
            throw new FormatException(e.getMessage());
        }
    }

    public String toString() {
        // descriptions[2] joins the algorithm name to descriptions[1] for encrypted records or to
        // descriptions[0] for plain ones.
        return algorithm + descriptions[2] + (isEncrypted() ? descriptions[1] : descriptions[0]);
    }

    static {
        String tmp;

        tmp = "".intern();
        NO_ENCRYPTION = tmp;

        descriptions = new String[] {
                "".intern(),
                "".intern(),
                "".intern()
        };
    }

}
