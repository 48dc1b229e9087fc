package com.elrorio.inet.ssh.connection;

import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.SshTestServer;
import com.elrorio.inet.ssh.StraightSessionRequest;
import com.elrorio.inet.ssh.SubsystemRequest;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.inet.util.ConnectionParameters;
import org.apache.sshd.core.CoreModuleProperties;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.forward.StaticDecisionForwardingFilter;
import org.apache.sshd.server.forward.TcpForwardingFilter;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Random;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.*;

@Timeout(10)
class ConnectionClientTest {

    static SshServer sshd;
    static ServerSocket socketServer;
    static SshConnection connection;

    @BeforeAll
    static void start() throws Exception {
        socketServer = new ServerSocket(0, 5, InetAddress.getByName("127.0.0.1"));
        sshd = SshTestServer.start();
        CoreModuleProperties.WINDOW_SIZE.set(sshd, 32768L);
        sshd.setForwardingFilter(new StaticDecisionForwardingFilter(true) {
            public boolean canConnect(TcpForwardingFilter.Type type, SshdSocketAddress address, Session session) {
                return address.getPort() == socketServer.getLocalPort();
            }
        });
        connection = new SshConnection(SshTestServer.parameters(sshd, "secret"));
        connection.connect();
    }

    @AfterAll
    static void stop() throws Exception {
        connection.disconnect();
        sshd.stop(true);
        socketServer.close();
    }

    static String echo(Channel channel, String line) throws Exception {
        channel.getOutputStream().write((line + "\n").getBytes("UTF-8"));
        return new BufferedReader(new InputStreamReader(channel.getInputStream(), "UTF-8")).readLine();
    }

    @Test
    void subsystemEchoesThroughItsChannel() throws Exception {
        SubsystemRequest request = new SubsystemRequest(new StraightSessionRequest(), "echo", true);
        request.execute(connection.getConnectionClient());
        assertEquals("hello", echo(request.getChannel(), "hello"));
        request.getChannel().close();
    }

    @Test
    void directTunnelReachesTheSocketServer() throws Exception {
        CompletableFuture<Void> server = CompletableFuture.runAsync(() -> {
            try (Socket socket = socketServer.accept()) {
                String line = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8")).readLine();
                new PrintStream(socket.getOutputStream(), true, "UTF-8").println("got " + line);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        Channel channel = connection.getConnectionClient().openRemoteConnection(65536, 32768,
                new ConnectionParameters("127.0.0.1", socketServer.getLocalPort()), new ConnectionParameters("127.0.0.1", 0));
        assertEquals("got ping", echo(channel, "ping"));
        server.get();
        channel.close();
    }

    @Test
    void refusedChannelOpenGivesTheReason() {
        ConnectionException e = assertThrows(ConnectionException.class, () -> connection.getConnectionClient()
                .openRemoteConnection(65536, 32768, new ConnectionParameters("127.0.0.1", 1), new ConnectionParameters("127.0.0.1", 0)));
        assertTrue(e.getMessage().startsWith("1 "), e.getMessage());
    }

    @Test
    void windowsAreHonouredForDataLargerThanThem() throws Exception {
        StraightSessionRequest request = new StraightSessionRequest(4096, 1024);
        request.execute(connection.getConnectionClient());
        SessionClient session = (SessionClient) request.getChannel();
        session.executeCommand("cat", true);
        byte[] data = new byte[200000];
        new Random(1).nextBytes(data);
        CompletableFuture<Void> writer = CompletableFuture.runAsync(() -> {
            try (OutputStream out = session.getOutputStream()) {
                out.write(data);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertArrayEquals(data, session.getInputStream().readAllBytes());
        writer.get();
    }
}
