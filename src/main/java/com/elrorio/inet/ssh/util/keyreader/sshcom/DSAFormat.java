/*
 * Rebuilds a DSA public and private key spec pair from a record's key data by reading
 * multiple-precision integers from a nested length-prefixed blob. It then bundles both specs with
 * the algorithm name into a KeyPairSpec.
 */
package com.elrorio.inet.ssh.util.keyreader.sshcom;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * Restores private DSA key pair.
 */
public class DSAFormat extends SSHComFormat {

    private static final String algorithm = "".intern();

    protected String getAlgorithm() {
        return algorithm;
    }

    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));

        // Only the leading length-prefixed blob of the outer data is parsed; anything after it is
        // ignored.
        DataReader priKeyReader = new DataReader(new ByteArrayInputStream(
                reader.readStringAsByteArray()));
        // the leading value is skipped
        priKeyReader.readMpint();
        BigInteger p = priKeyReader.readMpint();
        BigInteger g = priKeyReader.readMpint();
        // The blob stores g before q, so these reads must keep this order even though the spec
        // constructors take p, q, g.
        BigInteger q = priKeyReader.readMpint();
        BigInteger y = priKeyReader.readMpint();
        BigInteger x = priKeyReader.readMpint();

        DSAPublicKeySpec pubspec = new DSAPublicKeySpec(y, p, q, g);
        DSAPrivateKeySpec prispec = new DSAPrivateKeySpec(x, p, q, g);

        return new KeyPairSpec(algorithm, pubspec, prispec);
    }

}
