/*
 * Rebuilds a DSA key pair from a record's key-pair bytes, reading them in a fixed order through a
 * DataReader. A single byte is read and discarded before each integer.
 */
package com.elrorio.inet.ssh.util.keyreader.openssh;

import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.math.BigInteger;
import java.security.spec.DSAPrivateKeySpec;
import java.security.spec.DSAPublicKeySpec;

/**
 * <i>DSA</i> data format handler.
 *
 */
public class DSAFormat extends OpenSSHFormat {

    private final static String algorithm = "".intern();

    protected String getAlgorithm() {
        return algorithm;
    }

    protected KeyPairSpec restoreKeyPair(Record record) throws IOException {
        BigInteger p;
        BigInteger q;
        BigInteger g;
        BigInteger x;
        BigInteger y;
        boolean flag = OpenSSHFormat.flag;
        DataReader reader = new DataReader(new ByteArrayInputStream(record.getKeyPairData()));
        // Skips a leading byte and a length, then a byte and the first integer, which is not used.
        reader.readByte();
        reader.readLength();
        reader.readByte();
        reader.readBigInteger();
        reader.readByte();
        // The reads must follow the stored order p, q, g, y, x; changing it would assign the wrong
        // values.
        p = reader.readBigInteger();
        reader.readByte();
        q = reader.readBigInteger();
        reader.readByte();
        g = reader.readBigInteger();
        reader.readByte();
        y = reader.readBigInteger();
        reader.readByte();
        x = reader.readBigInteger();
        // Both specs share p, q and g; only the public one takes y, and only the private one takes
        // x.
        KeyPairSpec result = new KeyPairSpec(algorithm,
                                             new DSAPublicKeySpec(y, p, q, g),
                                             new DSAPrivateKeySpec(x, p, q, g));
        if (flag)
            Preconditions.toggle = !Preconditions.toggle;
        return result;
    }
}
