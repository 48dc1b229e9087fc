package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import org.junit.jupiter.api.Test;

class Logger2Test {

    @Test
    void writesAtAndAboveItsLevel() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Logger2 logger = new Logger2(LogLevel.WARNING, new PrintStream(out, true));
        logger.setShowTimestamp(false);
        logger.setShowLevel(false);
        logger.info("info");
        logger.warning("warning");
        logger.error("error");
        assertEquals("warning" + System.lineSeparator() + "error" + System.lineSeparator(), out.toString());
    }
}
