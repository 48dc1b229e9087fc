package com.elrorio.inet.pop;

import org.junit.jupiter.api.Test;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.PrintWriter;
import java.io.StringWriter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

class PopTest {

    static class Client extends Pop {
        final StringWriter sent = new StringWriter();

        Client(String reply) {
            super("host", "mrose", "tanstaaf");
            in = new BufferedInputStream(new ByteArrayInputStream(reply.getBytes()));
            out = new PrintWriter(sent);
        }

        public void connect() {
        }

        public void disconnect() {
        }
    }

    // GreenMail offers no APOP; the digest is checked against RFC 1939's example
    @Test
    void apopSendsDigestOfGreetingTimestamp() throws Exception {
        Client pop = new Client("+OK maildrop has 1 message\r\n");
        pop.loginAPOP("+OK POP3 server ready <1896.697170952@dbc.mtview.ca.us>");
        assertEquals("APOP mrose c4c9334bac560ecc979e58001b3e22fb\r\n", pop.sent.toString());
    }

    @Test
    void apopWithoutTimestampIsRefused() {
        assertThrows(PopException.class, () -> new Client("").loginAPOP("+OK POP3 server ready"));
    }
}
