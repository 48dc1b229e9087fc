package com.elrorio.inet.popssh;

import com.elrorio.inet.pop.PopException;
import com.elrorio.inet.ssh.SshTestServer;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.AcceptAllForwardingFilter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

@Timeout(20)
class PopSshTest {

    @Test
    void logsInThroughTheTunnel() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort());
        mail.start();
        SshServer sshd = SshTestServer.start();
        try {
            sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
            mail.setUser("joe@localhost", "joe", "secret");
            PopSsh pop = new PopSsh(SshTestServer.parameters(sshd, "secret"), "127.0.0.1", "joe", "secret");
            pop.setPort(mail.getPop3().getPort());
            pop.connect();
        } finally {
            sshd.stop(true);
            mail.stop();
        }
    }

    @Test
    void failedLoginClosesTheTunnel() throws Exception {
        GreenMail mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3).dynamicPort());
        mail.start();
        SshServer sshd = SshTestServer.start();
        try {
            sshd.setForwardingFilter(AcceptAllForwardingFilter.INSTANCE);
            mail.setUser("joe@localhost", "joe", "secret");
            PopSsh pop = new PopSsh(SshTestServer.parameters(sshd, "secret"), "127.0.0.1", "joe", "wrong");
            pop.setPort(mail.getPop3().getPort());
            assertThrows(PopException.class, pop::connect);
            for (int i = 0; i < 50 && !sshd.getActiveSessions().isEmpty(); i++) {
                Thread.sleep(100);
            }
            assertTrue(sshd.getActiveSessions().isEmpty());
        } finally {
            sshd.stop(true);
            mail.stop();
        }
    }
}
