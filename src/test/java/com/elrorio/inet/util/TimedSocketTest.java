/*
 * Runs a TimedSocket$SocketThread on the test thread against a local listening socket, to show
 * that a thread built from a host name string connects to that host.
 */
package com.elrorio.inet.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;

import org.junit.jupiter.api.Test;

class TimedSocketTest {

    @Test
    void socketThreadBuiltWithAHostNameConnectsToThatHost() throws Exception {
        // Port 0 lets the system pick a free port, and a backlog of 1 is enough for the single
        // connection.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            TimedSocket$SocketThread thread = new TimedSocket$SocketThread("127.0.0.1", server.getLocalPort(), 5000);
            TimedSocket$SocketThread.attachTimer(thread, new TimedSocket$SleepThread(false, 5000));
            // run is called directly rather than start, so the connection attempt is over before
            // the checks below.
            thread.run();
            // The stored exception, if any, becomes the failure message.
            assertFalse(thread.isError(), String.valueOf(thread.getException()));
            assertTrue(thread.isConnected());
            thread.getSocket().close();
        }
    }
}
