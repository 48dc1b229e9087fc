package com.elrorio.inet.ssh.authentication;

import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.SshTestServer;
import com.elrorio.inet.ssh.util.SshParameters;
import com.elrorio.inet.ssh.util.keyreader.KeyPairSpec;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormat;
import com.elrorio.inet.ssh.util.keyreader.openssh.DSAFormatTest;

import java.io.ByteArrayInputStream;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.interfaces.RSAPrivateKey;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPrivateKeySpec;
import java.security.spec.RSAPublicKeySpec;
import java.util.List;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.signature.BuiltinSignatures;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.Test;

class PublicKeyAuthenticationRequestTest {

    @Test
    void keysAuthenticateToTheServer() throws Exception {
        KeyPair dsa = DSAFormatTest.dsaKeyPair();
        KeyPairSpec dsaSpec = new DSAFormat().read(new ByteArrayInputStream(DSAFormatTest.pem(DSAFormatTest.der(dsa))), null);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        KeyPair rsa = generator.generateKeyPair();
        RSAPublicKey rsaPublic = (RSAPublicKey) rsa.getPublic();
        KeyPairSpec rsaSpec = new KeyPairSpec("", new RSAPublicKeySpec(rsaPublic.getModulus(), rsaPublic.getPublicExponent()),
                new RSAPrivateKeySpec(rsaPublic.getModulus(), ((RSAPrivateKey) rsa.getPrivate()).getPrivateExponent()));
        SshServer sshd = SshTestServer.start();
        try {
            sshd.setSignatureFactories(List.of(BuiltinSignatures.rsaSHA256, BuiltinSignatures.dsa));
            sshd.setPublickeyAuthenticator((user, key, session) -> "user".equals(user)
                    && (KeyUtils.compareKeys(key, dsa.getPublic()) || KeyUtils.compareKeys(key, rsa.getPublic())));
            for (KeyPairSpec spec : new KeyPairSpec[] { dsaSpec, rsaSpec }) {
                SshConnection connection = new SshConnection(
                        new SshParameters("127.0.0.1", sshd.getPort(), 0, "user", new PublicKeyAuthenticationRequest(spec)));
                connection.connect();
                assertTrue(connection.isConnected());
                connection.disconnect();
            }
        } finally {
            sshd.stop(true);
        }
    }
}
