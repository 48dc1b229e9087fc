/*
 * Starts one embedded server for the whole class, with a self-signed keystore made by keytool and
 * two users sharing one home folder. It then drives FtpsClient through logins, TLS upgrade,
 * protected transfers, listings and error replies. The server, client SSLContext and home folder
 * are set once in startServer and shared by every test, while each test opens and closes its own
 * client. parameters() resolves a listener's bound port when called, so it works only after
 * startServer. An ftplet makes bob's data-protection request fail, which the last test relies on.
 */
package com.elrorio.inet.ftps;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.ftp.FeatRequest;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.MLSTRequest;
import com.elrorio.inet.ftp.UnixParser;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.LogLevel;
import com.elrorio.util.Logger2;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.ftplet.DefaultFtpReply;
import org.apache.ftpserver.ftplet.DefaultFtplet;
import org.apache.ftpserver.ftplet.FtpRequest;
import org.apache.ftpserver.ftplet.FtpSession;
import org.apache.ftpserver.ftplet.FtpletResult;
import org.apache.ftpserver.impl.DefaultFtpServer;
import org.apache.ftpserver.listener.Listener;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.ssl.SslConfigurationFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * FTPS against Apache FtpServer with an implicit and an explicit TLS listener on 127.0.0.1. Ftps itself
 * refuses construction (licence check), so the tests drive the FtpsClient its strategies create.
 */
class FtpsClientTest {

    /**
     * One password serves the keystore, its key and both users.
     */
    private static final String PASSWORD = "secret";

    @TempDir
    static Path dir;

    private static FtpServer server;
    private static SSLContext context;
    private static File home;

    @BeforeAll
    static void startServer() throws Exception {
        File keyStore = dir.resolve("server.p12").toFile();
        // Runs the JDK's own keytool to create a two-day RSA key pair for CN=localhost in a PKCS12
        // file. That name reappears in the certificate check of the explicit test.
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
                "-alias", "server", "-keyalg", "RSA", "-keysize", "2048", "-dname", "CN=localhost", "-validity", "2",
                "-storetype", "PKCS12", "-keystore", keyStore.getPath(), "-storepass", PASSWORD, "-keypass", PASSWORD)
                .redirectErrorStream(true).start();
        // Draining the merged output keeps keytool from blocking on a full pipe before waitFor
        // returns.
        keytool.getInputStream().transferTo(OutputStream.nullOutputStream());
        // A nonzero exit means no keystore was made, so setup stops here.
        assertEquals(0, keytool.waitFor());

        SslConfigurationFactory ssl = new SslConfigurationFactory();
        ssl.setKeystoreFile(keyStore);
        ssl.setKeystoreType("PKCS12");
        ssl.setKeystorePassword(PASSWORD);
        FtpServerFactory factory = new FtpServerFactory();
        Map<String, Listener> listeners = new HashMap<>();
        for (String name : new String[] {"implicit", "explicit"}) {
            ListenerFactory listener = new ListenerFactory();
            listener.setServerAddress("127.0.0.1");
            // Port 0 lets the system choose a free port; parameters() reads back the one actually
            // bound.
            listener.setPort(0);
            listener.setSslConfiguration(ssl.createSslConfiguration());
            // The implicit listener speaks TLS from the first byte; the explicit one starts in
            // plain text until the client sends AUTH.
            listener.setImplicitSsl(name.equals("implicit"));
            listeners.put(name, listener.createListener());
        }
        factory.setListeners(listeners);
        home = dir.resolve("home").toFile();
        // The docs folder is the entry the listing and MLST checks expect.
        new File(home, "docs").mkdirs();
        for (String name : new String[] {"alice", "bob"}) {
            BaseUser user = new BaseUser();
            user.setName(name);
            user.setPassword(PASSWORD);
            // Both users share this folder, so a file one of them stores is visible to the other.
            user.setHomeDirectory(home.getPath());
            // Write permission is needed for the uploads and for making and removing a folder.
            user.setAuthorities(List.<Authority>of(new WritePermission()));
            factory.getUserManager().save(user);
        }
        // bob's sessions are refused a private data channel, as a server without data protection refuses it
        factory.setFtplets(new HashMap<>(Map.of("noProtection", new DefaultFtplet() {
            public FtpletResult beforeCommand(FtpSession session, FtpRequest request)
                    throws java.io.IOException, org.apache.ftpserver.ftplet.FtpException {
                // Every command other than PROT, and every session not logged in as bob, passes to
                // the server unchanged.
                if (session.getUser() == null || !session.getUser().getName().equals("bob")
                        || !request.getCommand().equals("PROT")) {
                    return FtpletResult.DEFAULT;
                }
                // Writing the 534 reply and returning SKIP keeps the server from handling PROT
                // itself.
                session.write(new DefaultFtpReply(534, "Data protection refused"));
                return FtpletResult.SKIP;
            }
        })));
        server = factory.createServer();
        server.start();

        ContextFactory contextFactory = new ContextFactory();
        // The client's context is built from the server's own keystore, the same file the
        // listeners present.
        contextFactory.setCertificates(keyStore.getPath(), PASSWORD);
        context = contextFactory.getContext();
    }

    @AfterAll
    static void stopServer() {
        server.stop();
    }

    private static ConnectionParameters parameters(String listener) {
        // The cast exposes the listener map, whose port is the one bound after port 0 was asked
        // for.
        return new ConnectionParameters("127.0.0.1", ((DefaultFtpServer) server).getListener(listener).getPort(), 10000);
    }

    /** Connects as the implicit strategy does and logs in through its authenticate. */
    private static FtpsClient implicitSession() throws FtpException {
        Ftps$ConnectionStrategy strategy = new Ftps$ImplicitSslStrategy();
        FtpsClient client = FtpsClient.createProtected(null, parameters("implicit"), context, null,
                new Logger2(LogLevel.OFF, System.out));
        // Authentication must run before any transfer. The last test shows it includes the PROT
        // request, so sessions made here use protected data channels.
        strategy.authenticate(client, "alice", PASSWORD, null);
        return client;
    }

    private static List<String> readLines(Socket data) throws Exception {
        // readLine returns null only when the server closes the data connection, so this reads the
        // whole transfer; try-with-resources then closes the socket's stream.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(data.getInputStream()))) {
            List<String> lines = new ArrayList<>();
            for (String line; (line = reader.readLine()) != null; ) {
                lines.add(line);
            }
            return lines;
        }
    }

    @Test
    void implicitTlsSessionUploadsListsAndDownloadsOverProtectedData() throws Exception {
        FtpsClient client = implicitSession();
        // Image type sends bytes unchanged, which the random data and the CRLF text need in order
        // to compare equal.
        client.representationType("I");
        // A 70000-byte body, a short text with CRLF and an empty file cover large, small and
        // zero-length transfers.
        byte[][] contents = {new byte[70000], "hello\r\n".getBytes(), new byte[0]};
        // A fixed seed makes the random body the same on every run.
        new Random(1).nextBytes(contents[0]);
        String[] names = {"a.bin", "b.txt", "empty"};
        for (int i = 0; i < names.length; i++) {
            // A fresh data connection is set up before each transfer command, because one data
            // socket carries exactly one transfer.
            client.passive(false);
            Socket data = client.store(names[i]);
            // The data socket is TLS because authentication asked for private protection.
            assertTrue(data instanceof SSLSocket);
            // 150 is the preliminary reply sent before data flows; the final reply comes only
            // after the data socket closes.
            assertEquals(150, client.getLastResponse().getCode());
            // Closing the stream ends the upload, which is what makes the server send 226.
            try (OutputStream out = data.getOutputStream()) {
                out.write(contents[i]);
            }
            assertEquals(226, client.readResponse().getCode());
        }

        client.passive(false);
        Socket listing = client.list("");
        List<String> entries = new ArrayList<>();
        for (Object file : Collections.list(new UnixParser().parse(new BufferedReader(
                new InputStreamReader(listing.getInputStream()))))) {
            com.elrorio.inet.ftp.FtpFile f = (com.elrorio.inet.ftp.FtpFile) file;
            entries.add(f.getFilename() + "|" + f.getSize() + "|" + f.isDirectory());
        }
        listing.close();
        // The completion reply must be read before the next command, or it would be taken as that
        // command's reply.
        client.readResponse();
        // Sorting removes any dependence on the server's listing order.
        Collections.sort(entries);
        // Sizes match the bytes sent: 70000, seven for hello plus CRLF, and 0 for both the empty
        // file and docs.
        assertEquals(List.of("a.bin|70000|false", "b.txt|7|false", "docs|0|true", "empty|0|false"), entries);

        // The downloads that follow set up their passive data connections with EPSV.
        client.setUseEPSV(true);
        for (int i = 0; i < names.length; i++) {
            client.passive(false);
            Socket data = client.retrieve(names[i]);
            assertArrayEquals(contents[i], data.getInputStream().readAllBytes());
            data.close();
            assertEquals(226, client.readResponse().getCode());
        }
        // Also checks the stored file on disk, not only what the server sends back.
        assertArrayEquals(contents[0], Files.readAllBytes(new File(home, "a.bin").toPath()));
        client.passive(false);
        // A restart offset of 5 skips hello, leaving only the final CRLF of the 7-byte file.
        client.restart("5");
        Socket rest = client.retrieve("b.txt");
        assertArrayEquals("\r\n".getBytes(), rest.getInputStream().readAllBytes());
        rest.close();
        client.readResponse();
        client.quit();
        client.close();
        assertTrue(client.isClosed());
    }

    @Test
    void explicitTlsActiveModeAndCertificateVerifier() throws Exception {
        // Created unprotected on the explicit listener, so the session starts in plain text.
        FtpsClient client = FtpsClient.createUnprotected(null, parameters("explicit"), context, null,
                new Logger2(LogLevel.OFF, System.out));
        List<Certificate> shown = new ArrayList<>();
        // The verifier records the chain it is shown and approves once any certificate has been
        // shown.
        client.setFtpsCertificateVerifier(new FtpsCertificateVerifier() {
            public void setCertificateChain(Certificate[] chain) {
                shown.addAll(Arrays.asList(chain));
            }

            public boolean authorized() {
                return !shown.isEmpty();
            }
        });
        // AUTH TLS upgrades the control connection, and the verifier sees the server chain during
        // this call, as the next two checks show.
        client.authorize("TLS");
        assertTrue(client.getFtpsCertificateVerifier().authorized());
        // The first certificate is the server's, carrying the CN that keytool was given.
        assertTrue(shown.get(0).toString().contains("CN=localhost"));
        new Ftps$DefaultStrategy().authenticate(client, "alice", PASSWORD, null);
        // The buffer-size call comes before protectionLevel('P'), which asks for private data
        // channels.
        client.bufferSize();
        client.protectionLevel('P');
        // Active mode: the data connection comes from the server to a port the client offers.
        client.dataPort(0, 0);
        client.makeDirectory("active");
        // NLST names come in no fixed order, so they are sorted before comparing.
        assertEquals(List.of("active", "docs"), readLines(client.nameList("")).stream().sorted().toList());
        client.readResponse();
        // Removing the folder again leaves the shared home as it was.
        client.removeDirectory("active");
        client.quit();
        client.close();
    }

    @Test
    void multiLineReplyIsReadWholeAndFeedsFeatAndMlst() throws Exception {
        FtpsClient client = implicitSession();
        // FEAT answers in several lines; sendRequest returns them as one Response whose first line
        // starts with 211- and whose last starts with 211 and a space.
        Response feat = client.sendRequest("FEAT");
        String[] lines = feat.toString().split("\r\n");
        assertEquals(211, feat.getCode());
        assertTrue(lines.length > 3 && lines[0].startsWith("211-") && lines[lines.length - 1].startsWith("211 "));
        // A 200 here shows no leftover FEAT line was taken for the NOOP reply.
        assertEquals(200, client.noop().getCode());

        FeatRequest features = new FeatRequest();
        // FtpsProtocolInterpreter lets requests from the plain FTP package run over this client.
        features.execute(new FtpsProtocolInterpreter(client));
        assertTrue(Arrays.asList(features.getFeatures()).contains("UTF8"));
        MLSTRequest mlst = new MLSTRequest();
        mlst.setFilename("docs");
        mlst.execute(new FtpsProtocolInterpreter(client));
        assertTrue(mlst.getFile().isDirectory());
        assertEquals("docs", mlst.getFile().getFilename());
        client.close();
    }

    @Test
    void errorRepliesRaiseTheServersText() throws Exception {
        FtpsClient refused = FtpsClient.createProtected(null, parameters("implicit"), context, null,
                new Logger2(LogLevel.OFF, System.out));
        // 331 asks for the password; the wrong one then raises an FtpException carrying the
        // server's 530 text.
        assertEquals(331, refused.userName("alice").getCode());
        FtpException login = assertThrows(FtpException.class, () -> refused.password("wrong"));
        assertTrue(login.getMessage().startsWith("530 "));
        refused.close();

        FtpsClient client = implicitSession();
        FtpException missing = assertThrows(FtpException.class, () -> client.changeWorkingDirectory("missing"));
        assertTrue(missing.getMessage().startsWith("550 "));
        // The exception message is the text of the last response itself.
        assertEquals(missing.getMessage(), client.getLastResponse().toString());
        client.passive(false);
        assertThrows(FtpException.class, () -> client.retrieve("missing.bin"));
        // A 257 after two failures shows the session still answers commands.
        assertEquals(257, client.sendRequest("PWD").getCode());
        client.close();
    }

    @Test
    void implicitLoginFailsWhenTheServerRefusesPrivateData() throws Exception {
        FtpsClient client = FtpsClient.createProtected(null, parameters("implicit"), context, null,
                new Logger2(LogLevel.OFF, System.out));
        // The ftplet's 534 reply to PROT comes out of authenticate as an FtpException.
        FtpException refused = assertThrows(FtpException.class,
                () -> new Ftps$ImplicitSslStrategy().authenticate(client, "bob", PASSWORD, null));
        assertTrue(refused.getMessage().startsWith("534 "));
        client.close();
    }
}
