package com.elrorio.inet.popssl;

import com.elrorio.inet.ipclient.IpClient;
import com.elrorio.inet.pop.PopException;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyStore;
import java.util.Base64;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

class PopSslTest {

    static GreenMail mail;
    static String pem;

    @BeforeAll
    static void start(@TempDir Path dir) throws Exception {
        mail = new GreenMail(new ServerSetup(0, "127.0.0.1", ServerSetup.PROTOCOL_POP3S).dynamicPort());
        mail.start();
        mail.setUser("joe@localhost", "joe", "secret");
        // GreenMail's own certificate, written as the PEM file the client trusts
        KeyStore store = KeyStore.getInstance("PKCS12");
        try (InputStream in = GreenMail.class.getResourceAsStream("/greenmail.p12")) {
            store.load(in, "changeit".toCharArray());
        }
        byte[] der = store.getCertificate(store.aliases().nextElement()).getEncoded();
        Path file = dir.resolve("server.pem");
        Files.writeString(file, "-----BEGIN CERTIFICATE-----\n" + Base64.getMimeEncoder().encodeToString(der)
                + "\n-----END CERTIFICATE-----\n");
        pem = file.toString();
    }

    @AfterAll
    static void stop() {
        mail.stop();
    }

    private static PopSsl client(String password) {
        PopSsl pop = new PopSsl("127.0.0.1", mail.getPop3s().getPort(), "joe", password);
        pop.setReadTimeout(5000);
        return pop;
    }

    @Test
    void logsInOverImplicitTls() throws Exception {
        PopSsl pop = client("secret");
        pop.setServerCertificates(pem, pem);
        pop.connect();
    }

    @Test
    void wrongPasswordRaisesServerReplyAndCloses() throws Exception {
        PopSsl pop = client("wrong");
        pop.setServerCertificates(pem, pem);
        PopException e = assertThrows(PopException.class, pop::connect);
        assertTrue(e.getMessage().startsWith("-ERR"), e.getMessage());
        Field field = PopSsl.class.getDeclaredField("ipClient");
        field.setAccessible(true);
        Socket socket = ((IpClient) field.get(pop)).getSocket();
        assertTrue(socket == null || socket.isClosed());
    }

    @Test
    void untrustedServerIsRefused() {
        assertThrows(PopException.class, client("secret")::connect);
    }
}
