package com.elrorio.inet.terminal;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.elrorio.inet.terminal.commands.EDCommand;
import com.elrorio.inet.terminal.commands.ELCommand;
import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Drives the terminal through Debian's telnetd (run by socat on a free local port), whose login
 * program is a script that waits for a line, prints the window size and terminal type, then runs cat.
 */
class TerminalTest {

    private static final String HEADER = "x\n10 40\nvt100";

    private static Process server;
    private static int port;

    private Terminal terminal;
    private final List<CellEvent> cells = new CopyOnWriteArrayList<CellEvent>();
    private final List<String> commands = new CopyOnWriteArrayList<String>();

    @BeforeAll
    static void startServer(@TempDir Path dir) throws Exception {
        File script = dir.resolve("host.sh").toFile();
        Files.writeString(script.toPath(), "#!/bin/sh\nread line\nstty size\necho \"$TERM\"\nexec cat\n");
        assertTrue(script.setExecutable(true));
        try (ServerSocket s = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = s.getLocalPort();
        }
        server = new ProcessBuilder("socat", "TCP-LISTEN:" + port + ",bind=127.0.0.1,reuseaddr,fork",
                "EXEC:/usr/sbin/telnetd -h -E " + script + ",nofork").inheritIO().start();
        await(() -> {
            try (Socket probe = new Socket("127.0.0.1", port)) {
                return true;
            } catch (Exception e) {
                return false;
            }
        });
    }

    @AfterAll
    static void stopServer() {
        server.descendants().forEach(ProcessHandle::destroy);
        server.destroy();
    }

    @AfterEach
    void disconnect() {
        terminal.disconnect();
    }

    /** Connects, has the host print the header and returns once it is on the screen. */
    private void connect() throws Exception {
        terminal = new Terminal("vt100", "127.0.0.1", port, 10, 40, 2);
        terminal.addObserver(new TerminalAdapter() {
            public void onCellEvent(CellEvent e) {
                cells.add(e);
            }

            public void onCommandEvent(CommandEvent e) {
                commands.add(e.getCommand());
            }
        });
        terminal.connect();
        terminal.send("x\n");
        awaitText(HEADER);
    }

    private void awaitText(String expected) throws InterruptedException {
        await(() -> text().equals(expected));
        assertEquals(expected, text());
    }

    private String text() {
        return terminal.getScreen().toString().replaceAll("\n+$", "");
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
    }

    @Test
    void negotiatesAndShowsWhatTheHostSends() throws Exception {
        connect();
        terminal.send("hello\n");
        awaitText(HEADER + "\nhello\nhello");
        Screen.Cursor cursor = terminal.getScreen().getCursor();
        assertEquals(6, cursor.row());
        assertEquals(1, cursor.column());
        await(() -> cells.size() == 21);
        assertEquals(21, cells.size());
        assertEquals(5, cells.get(20).getRow());
        assertEquals(5, cells.get(20).getColumn());
        assertTrue(commands.contains("\n"));
    }

    @Test
    void wrapsAtTheLastColumnOnlyInAutoWrapMode() throws Exception {
        connect();
        String line = "0123456789012345678901234567890123456789ABCDE";
        terminal.send(line + "\n");
        String overwritten = line.substring(0, 39) + "E";
        awaitText(HEADER + "\n" + overwritten + "\n" + overwritten);
        terminal.setAutoWrapMode(true);
        terminal.send(line + "\n");
        String wrapped = line.substring(0, 40) + "\n" + line.substring(40);
        awaitText(HEADER + "\n" + overwritten + "\n" + overwritten + "\n" + wrapped + "\n" + wrapped);
    }

    @Test
    void scrollsAtTheBottomKeepingTheHistory() throws Exception {
        connect();
        for (int i = 1; i <= 5; i++) {
            String echoed = "\n" + i + "\n" + i;
            terminal.send(i + "\n");
            await(() -> text().endsWith(echoed));
        }
        awaitText("vt100\n1\n1\n2\n2\n3\n3\n4\n4\n5\n5");
        assertEquals(10, terminal.getScreen().getCursor().row());
        assertEquals("1\n2\n2\n3\n3\n4\n4\n5\n5\n", terminal.getScreenCopy().toString().substring(8));
    }

    @Test
    void tabsStopEveryEightColumnsAndAtTheEnd() throws Exception {
        connect();
        terminal.send("a\tb\n");
        awaitText(HEADER + "\na       b\na       b");
        terminal.send("12345678901234567890123456789012345\tZ\n");
        String far = "12345678901234567890123456789012345    Z";
        awaitText(HEADER + "\na       b\na       b\n" + far + "\n" + far);
    }

    @Test
    void erasesFromTheCursor() throws Exception {
        connect();
        terminal.send("abcdef");
        awaitText(HEADER + "\nabcdef");
        terminal.getScreen().getCursor().moveLeft(3);
        ELCommand.getInstance().execute(new int[]{1}, terminal);
        assertEquals(HEADER + "\n    ef", text());
        EDCommand.getInstance().execute(new int[]{1}, terminal);
        assertEquals("\n\n\n    ef", text());
        ELCommand.getInstance().execute(new int[]{0}, terminal);
        assertEquals("", text());
    }

    @Test
    void takesSequencesAndShiftsOffThePrintedText() throws Exception {
        connect();
        terminal.send("a\u001b[2;5J\u001b(0b\u000eqx\u000fq\n");
        await(() -> text().endsWith("\nab─│q"));
        assertTrue(text().endsWith("\nab─│q"), text());
        assertTrue(commands.contains("\u001b[J"));
        assertTrue(commands.contains("\u001b(0"));
    }
}
