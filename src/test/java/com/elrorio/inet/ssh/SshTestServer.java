package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.util.SshParameters;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.subsystem.SubsystemFactory;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.KeyPairGenerator;
import java.util.Collections;

/**
 * An Apache MINA SSHD server on 127.0.0.1 and a free port: RSA host key, user "user" with password "secret",
 * an "echo" subsystem and commands that echo their input.
 */
public final class SshTestServer {

    public static SshServer start() throws Exception {
        SshServer sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(2048);
        sshd.setKeyPairProvider(KeyPairProvider.wrap(generator.generateKeyPair()));
        sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        sshd.setCommandFactory((channel, command) -> new Echo());
        sshd.setSubsystemFactories(Collections.singletonList(new SubsystemFactory() {
            public String getName() {
                return "echo";
            }

            public Command createSubsystem(ChannelSession channel) {
                return new Echo();
            }
        }));
        sshd.start();
        return sshd;
    }

    public static SshParameters parameters(SshServer sshd, String password) {
        return new SshParameters("127.0.0.1", sshd.getPort(), "user", password);
    }

    /** Writes back what it reads, until EOF. */
    static final class Echo implements Command {
        private InputStream in;
        private OutputStream out;
        private ExitCallback exit;

        public void setInputStream(InputStream in) {
            this.in = in;
        }

        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        public void setErrorStream(OutputStream err) {
        }

        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        public void start(ChannelSession channel, Environment env) {
            new Thread(() -> {
                try {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) > 0; ) {
                        out.write(buffer, 0, n);
                        out.flush();
                    }
                    exit.onExit(0);
                } catch (Exception e) {
                    exit.onExit(1, e.toString());
                }
            }).start();
        }

        public void destroy(ChannelSession channel) {
        }
    }
}
