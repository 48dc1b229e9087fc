package com.elrorio.inet.ftp;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import org.junit.jupiter.api.Test;

class FtpImplementationTest {

    @Test
    void resumeSkipReachesTheOffsetOnAStreamThatSkipsLessPerCall() throws Exception {
        InputStream in = new BufferedInputStream(new ByteArrayInputStream("abcdefgh".getBytes()), 4);
        assertEquals('a', in.read());
        // the buffer holds "bcd" now, and BufferedInputStream skips no further than that in one call
        new FtpBaseImplementation().skip(in, 5);
        assertEquals("gh", new String(in.readAllBytes()));
    }
}
