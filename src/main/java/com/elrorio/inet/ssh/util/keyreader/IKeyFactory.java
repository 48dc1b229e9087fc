package com.elrorio.inet.ssh.util.keyreader;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

/**
 * Creates the key and initialization vector that a private key file is encrypted with.
 *
 */
public interface IKeyFactory {

    /**
     * Creates the key.
     *
     * @param algorithm
     *            key algorithm
     * @param length
     *            key length in bytes
     * @return the key
     * @throws NoSuchAlgorithmException
     */
    Key createKey(String algorithm, int length) throws NoSuchAlgorithmException;

    /**
     * Creates the initialization vector.
     *
     * @param length
     *            IV length in bytes
     * @return the IV bytes
     */
    byte[] createIv(int length);
}
