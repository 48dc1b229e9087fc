package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.util.Preconditions;

/**
 * The decrypted body of an <i>OpenSSH</i> private key file: the DER-encoded key pair.
 *
 */
public class Record {

    private final byte[] keyPairData;

    /**
     * Constructs with the key pair data.
     *
     * @param keyPairData
     *            DER-encoded key pair
     */
    public Record(byte[] keyPairData) {
        Preconditions.checkNotNull(keyPairData);
        this.keyPairData = keyPairData.clone();
    }

    /**
     * @return the key pair data (copy)
     */
    public byte[] getKeyPairData() {
        return keyPairData.clone();
    }
}
