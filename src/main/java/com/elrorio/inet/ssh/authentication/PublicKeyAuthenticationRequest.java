/*
 * Builds the fields of a signed publickey request. The public key blob, encoded according to the
 * key's kind, goes into the request. The private key signs the session identifier followed by the
 * same header and fields, so the server can verify possession of the key. A key whose public part
 * is not a DSAPublicKeySpec is handled as RSA.
 */
package com.elrorio.inet.ssh.authentication;

import com.elrorio.inet.ssh.SshWriter;
import com.elrorio.inet.ssh.authentication.messages.SshMsgUserauthRequest;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.Signature;
import java.security.spec.DSAPublicKeySpec;
import java.security.spec.RSAPublicKeySpec;

/**
 * Authentication by public key (RFC 4252, 7) with a key pair read from a private key file: the private key signs
 * the session identifier and the request, a DSA key by ssh-dss, an RSA key by rsa-sha2-256 (RFC 8332).
 */
public class PublicKeyAuthenticationRequest extends AbstractAuthenticationRequest {

    private final KeyPairSpec keyPair;

    public PublicKeyAuthenticationRequest(KeyPairSpec keyPair) {
        Preconditions.checkNotNull(keyPair);
        this.keyPair = keyPair;
    }

    protected String getMethodName() {
        return "publickey";
    }

    protected byte[] getMethodData() throws IOException {
        // Anything other than DSA is cast to RSAPublicKeySpec below, so another key kind throws
        // ClassCastException.
        boolean dsa = keyPair.getPublicKeySpec() instanceof DSAPublicKeySpec;
        SshWriter key = new SshWriter();
        if (dsa) {
            DSAPublicKeySpec spec = (DSAPublicKeySpec) keyPair.getPublicKeySpec();
            key.writeString("ssh-dss");
            key.writeMpint(spec.getP());
            key.writeMpint(spec.getQ());
            key.writeMpint(spec.getG());
            key.writeMpint(spec.getY());
        } else {
            RSAPublicKeySpec spec = (RSAPublicKeySpec) keyPair.getPublicKeySpec();
            // The key blob keeps the ssh-rsa format name, exponent before modulus, even though the
            // signature algorithm is rsa-sha2-256.
            key.writeString("ssh-rsa");
            key.writeMpint(spec.getPublicExponent());
            key.writeMpint(spec.getModulus());
        }
        String algorithm = dsa ? "ssh-dss" : "rsa-sha2-256";
        SshWriter data = new SshWriter();
        // TRUE marks a request that carries a signature.
        data.writeBoolean(true);
        data.writeString(algorithm);
        data.writeString(key.toByteArray());
        SshWriter signed = new SshWriter();
        signed.writeString(getTransportSession().getSessionIdentifier());
        signed.writeByte(SshMsgUserauthRequest.TYPE);
        signed.writeString(getUser().getName());
        signed.writeString(getServiceName());
        signed.writeString(getMethodName());
        // Appends the exact bytes of data, which at this point hold the flag, algorithm and key
        // blob but not yet the signature.
        signed.write(data.toByteArray());
        try {
            // ssh-dss carries r and s as two 20-byte integers, the IEEE P1363 form
            Signature signature = Signature.getInstance(dsa ? "SHA1withDSAinP1363Format" : "SHA256withRSA");
            // The matching KeyFactory turns the private key spec into a key; an unavailable
            // algorithm or a bad spec surfaces as an AuthenticationException.
            signature.initSign(KeyFactory.getInstance(dsa ? "DSA" : "RSA").generatePrivate(keyPair.getPrivateKeySpec()));
            signature.update(signed.toByteArray());
            SshWriter blob = new SshWriter();
            blob.writeString(algorithm);
            blob.writeString(signature.sign());
            data.writeString(blob.toByteArray());
        } catch (GeneralSecurityException e) {
            throw new AuthenticationException(e.getMessage());
        }
        return data.toByteArray();
    }
}
