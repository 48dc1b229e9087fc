package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.SshServer;

import java.security.KeyPairGenerator;

/** An Apache MINA SSHD server on 127.0.0.1 and a free port, RSA host key, user "user" with password "secret". */
public final class SshTestServer {

    public static SshServer start() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        sshd.setKeyPairProvider(KeyPairProvider.wrap(generator.generateKeyPair()));
        sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        sshd.start();
        return sshd;
    }

    public static SshParameters parameters(SshServer sshd, String password) {
        return new SshParameters("127.0.0.1", sshd.getPort(), "user", password);
    }
}
