/*
 * Rebuilds an RSA public and private key spec pair from a record's key data by reading the
 * exponents and the modulus from a nested length-prefixed blob.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Restores private RSA key pair.
 */
public class RSAFormat extends SSHComFormat {

    private static final String algorithm = "".intern();

    protected String getAlgorithm() {
        return algorithm;
    }

    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        DataReader priKeyReader = new DataReader(new ByteArrayInputStream(
                reader.readStringAsByteArray()));
        // The blob's field order is e, d, n; only these three values are read, so the private spec
        // holds just the modulus and the private exponent.
        BigInteger e = priKeyReader.readMpint();
        BigInteger d = priKeyReader.readMpint();
        BigInteger n = priKeyReader.readMpint();

        RSAPublicKeySpec pubspec = new RSAPublicKeySpec(n, e);
        RSAPrivateKeySpec prispec = new RSAPrivateKeySpec(n, d);
        return new KeyPairSpec(algorithm, pubspec, prispec);
    }

}
