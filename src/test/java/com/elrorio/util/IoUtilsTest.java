/*
 * Tests the delimiter-based line reading in IoUtils for byte streams and character readers,
 * including partial delimiter matches and input that ends without a delimiter. Stream copying and
 * the reporting of a failed flush in writeText are tested as well.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import org.junit.jupiter.api.Test;

class IoUtilsTest {

    private static final byte[] CRLF = {'\r', '\n'};

    private static InputStream bytes(String text) {
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.ISO_8859_1));
    }

    @Test
    void readsLinesUntilDelimiter() throws Exception {
        InputStream in = bytes("one\r\ntwo");
        ByteAccumulator line = new ByteAccumulator();
        // The result is the number of bytes stored before the delimiter, and the CRLF itself is
        // consumed but not stored.
        assertEquals(3, IoUtils.readUntilDelimiter(in, line, CRLF, false));
        assertArrayEquals("one".getBytes(), line.toByteArray());
        line = new ByteAccumulator();
        // The last line ends at end of input with no delimiter and still returns its 3 bytes.
        assertEquals(3, IoUtils.readUntilDelimiter(in, line, CRLF, false));
        assertArrayEquals("two".getBytes(), line.toByteArray());
        // At end of input with nothing left to read, the result is -1.
        assertEquals(-1, IoUtils.readUntilDelimiter(in, new ByteAccumulator(), CRLF, false));
    }

    @Test
    void findsDelimiterAfterPartialMatch() throws Exception {
        ByteAccumulator line = new ByteAccumulator();
        // In "\r\r\n" the first '\r' starts a match that the second '\r' breaks, so the first goes
        // into the line and the second starts the real CRLF.
        assertEquals(3, IoUtils.readUntilDelimiter(bytes("ab\r\r\ncd"), line, CRLF, false));
        assertArrayEquals("ab\r".getBytes(), line.toByteArray());

        StringBuffer text = new StringBuffer();
        // The Reader form with a String delimiter must handle the same broken match in the same
        // way.
        assertEquals(3, IoUtils.readUntilDelimiter(new StringReader("ab\r\r\ncd"), text, "\r\n", false));
        assertEquals("ab\r", text.toString());

        line = new ByteAccumulator();
        // A lone '\r' at end of input is only half of the delimiter, so it is kept as data.
        assertEquals(3, IoUtils.readUntilDelimiter(bytes("ab\r"), line, CRLF, false));
        assertArrayEquals("ab\r".getBytes(), line.toByteArray());
        text = new StringBuffer();
        // With ";;" the input ends halfway through a match, so the ';' is kept and the result is
        // 2.
        assertEquals(2, IoUtils.readUntilDelimiter(new StringReader("x;"), text, ";;", false));
        assertEquals("x;", text.toString());
    }

    @Test
    void copiesStreams() throws Exception {
        byte[] data = new byte[100_000];
        // A fixed seed gives the same 100,000 bytes on every run.
        new java.util.Random(1).nextBytes(data);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertEquals(data.length, IoUtils.copy(new ByteArrayInputStream(data), out));
        assertArrayEquals(data, out.toByteArray());
    }

    @Test
    void writeTextReportsAFailedFinalFlush() {
        // Every write fails, but the writer holds "text" in its buffer until it is flushed, so
        // writeText has to pass on the error from its last flush.
        OutputStream full = new OutputStream() {
            @Override
            public void write(int b) throws IOException {
                throw new IOException("No space left on device");
            }
        };
        assertThrows(IOException.class, () -> IoUtils.writeText("text", new OutputStreamWriter(full, StandardCharsets.UTF_8)));
    }
}
