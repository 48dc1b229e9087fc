/*
 * Checks that Logger2 drops messages below its level and that closing one logger, even twice,
 * leaves a stream shared with another logger open. StreamHandle.close is checked on its own to
 * allow a second call.
 */
package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class Logger2Test {

    @Test
    void writesAtAndAboveItsLevel() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // Autoflush makes each logged line visible in the byte buffer at once.
        Logger2 logger = new Logger2(LogLevel.WARNING, new PrintStream(out, true));
        // With timestamp and level turned off, each line is the bare message.
        logger.setShowTimestamp(false);
        logger.setShowLevel(false);
        logger.info("info");
        logger.warning("warning");
        logger.error("error");
        // info falls below WARNING and is dropped, while warning and error are written.
        assertEquals("warning" + System.lineSeparator() + "error" + System.lineSeparator(), out.toString());
    }

    @Test
    void closingOneLoggerTwiceLeavesTheSharedStreamToTheOther() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stream = new PrintStream(out, true);
        Logger2 first = new Logger2(LogLevel.WARNING, stream);
        Logger2 second = new Logger2(LogLevel.WARNING, stream);
        second.setShowTimestamp(false);
        second.setShowLevel(false);
        // Two closes by one logger must not release the shared stream that the second logger still
        // uses.
        first.close();
        first.close();
        assertFalse(second.isClosed());
        second.warning("still open");
        assertEquals("still open" + System.lineSeparator(), out.toString());
        second.close();
        second.close();
        assertTrue(second.isClosed());

        // A second close on a single StreamHandle is also accepted and leaves it closed.
        StreamHandle handle = StreamHandle.open(new PrintStream(new ByteArrayOutputStream()));
        handle.close();
        handle.close();
        assertTrue(handle.isClosed());
    }
}
