package com.elrorio.inet.mime;

import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.io.UnsupportedEncodingException;
import java.time.Duration;

import org.junit.jupiter.api.Test;

class RFC2047EncoderTest {

    @Test
    void nameLeavingNoRoomForOneEncodedCharacterIsRefused() {
        assertTimeoutPreemptively(Duration.ofSeconds(5),
                () -> assertThrows(UnsupportedEncodingException.class, () -> RFC2047Encoder.encode("abc", "ISO-8859-1", 70)));
    }
}
