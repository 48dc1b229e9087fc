package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.authentication.RequestFailureException;
import org.apache.sshd.common.SshConstants;
import org.apache.sshd.common.session.ReservedSessionMessagesHandler;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.buffer.Buffer;
import org.apache.sshd.server.SshServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import java.util.Arrays;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import static org.junit.jupiter.api.Assertions.*;

class SshConnectionTest {

    static SshServer sshd;

    @BeforeAll
    static void startServer() throws Exception {
        sshd = SshTestServer.start();
    }

    @AfterAll
    static void stopServer() throws Exception {
        sshd.stop(true);
    }

    @Test
    void connectsAndAuthenticatesWithPassword() throws Exception {
        SshConnection connection = new SshConnection(SshTestServer.parameters(sshd, "secret"));
        connection.connect();
        try {
            assertTrue(connection.isConnected());
            assertEquals("2.0", connection.getTransport().getServerVersion().getProtocolVersion());
            assertTrue(connection.getTransport().getServerVersion().getSoftwareVersion().contains("SSHD"));
            assertSame(connection.getTransport().getServerVersion(), connection.getConnectionClient().getServerVersion());
        } finally {
            connection.disconnect();
        }
    }

    @Test
    void wrongPasswordIsRefusedWithTheServersMethods() {
        SshConnection connection = new SshConnection(SshTestServer.parameters(sshd, "wrong"));
        RequestFailureException e = assertThrows(RequestFailureException.class, connection::connect);
        assertTrue(Arrays.asList(e.getAuthenticationList()).contains("password"));
        assertFalse(connection.isConnected());
    }

    @Test
    void unknownMessageIsAnsweredWithUnimplemented() throws Exception {
        CompletableFuture<Integer> answered = new CompletableFuture<>();
        sshd.setPasswordAuthenticator((user, password, session) -> {
            try {
                session.writePacket(session.createBuffer((byte) 200, 8));
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            return true;
        });
        sshd.setReservedSessionMessagesHandler(new ReservedSessionMessagesHandler() {
            public boolean handleUnimplementedMessage(Session session, int cmd, Buffer buffer) {
                answered.complete(cmd);
                return true;
            }
        });
        SshConnection connection = new SshConnection(SshTestServer.parameters(sshd, "secret"));
        try {
            connection.connect();
            assertEquals(SshConstants.SSH_MSG_UNIMPLEMENTED, answered.get(5, TimeUnit.SECONDS));
        } finally {
            connection.disconnect();
            sshd.setReservedSessionMessagesHandler(null);
            sshd.setPasswordAuthenticator((user, password, session) -> "user".equals(user) && "secret".equals(password));
        }
    }
}
