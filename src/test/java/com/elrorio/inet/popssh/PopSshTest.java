package com.elrorio.inet.popssh;

import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.ssh.SshTestServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(20)
class PopSshTest {

    private GreenMail mail;
    private SshServer sshd;

    @BeforeEach
    void start() throws Exception {
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort());
        mail.start();
        mail.setUser("joe@localhost", "joe", "secret");
        sshd = SshTestServer.start();
        sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
    }

    @AfterEach
    void stop() throws Exception {
        sshd.stop(true);
        mail.stop();
    }

    private PopSsh client(String password) throws Exception {
        PopSsh pop = new PopSsh(SshTestServer.parameters(sshd, "secret"), "127.0.0.1", "joe", password);
        pop.setPort(mail.getPop3().getPort());
        return pop;
    }

    @Test
    void logsInThroughTheTunnel() throws Exception {
        client("secret").connect();
    }

    @Test
    void failedLoginClosesTheTunnel() throws Exception {
        assertThrows(PopException.class, client("wrong")::connect);
        for (int i = 0; i < 50 && !sshd.getActiveSessions().isEmpty(); i++) {
            Thread.sleep(100);
        }
        assertTrue(sshd.getActiveSessions().isEmpty());
    }
}
