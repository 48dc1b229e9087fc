package com.elrorio.inet.mime;

import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class MimeMessageTest {

    @Test
    void failedParseIsReported() {
        assertThrows(MimeException.class, () -> new MimeMessage("just text\r\n".getBytes()));
    }
}
