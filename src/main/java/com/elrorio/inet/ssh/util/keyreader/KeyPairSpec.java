package com.elrorio.inet.ssh.util.keyreader;

import com.elrorio.util.Preconditions;

import java.security.spec.KeySpec;

/**
 * A key pair restored from a private key file: its algorithm and the specifications of its public and private keys.
 *
 */
public class KeyPairSpec {

    private final String algorithm;

    private final KeySpec publicKeySpec;

    private final KeySpec privateKeySpec;

    /**
     * Constructs with the algorithm and the key specifications.
     *
     * @param algorithm
     *            algorithm name
     * @param publicKeySpec
     *            public key specification
     * @param privateKeySpec
     *            private key specification
     */
    public KeyPairSpec(String algorithm, KeySpec publicKeySpec, KeySpec privateKeySpec) {
        Preconditions.checkNotNull(algorithm);
        Preconditions.checkNotNull(publicKeySpec);
        Preconditions.checkNotNull(privateKeySpec);
        this.algorithm = algorithm;
        this.publicKeySpec = publicKeySpec;
        this.privateKeySpec = privateKeySpec;
    }

    public String getAlgorithm() {
        return algorithm;
    }

    public KeySpec getPublicKeySpec() {
        return publicKeySpec;
    }

    public KeySpec getPrivateKeySpec() {
        return privateKeySpec;
    }
}
