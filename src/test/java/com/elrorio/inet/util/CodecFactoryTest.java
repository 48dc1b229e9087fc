/*
 * Checks that the codecs CodecFactory returns by transfer-encoding name give back the same bytes
 * after an encode and decode. It also checks that quoted-printable decoding expands escapes, keeps
 * CRLF line breaks and drops soft line breaks.
 */
package com.elrorio.inet.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;

import org.junit.jupiter.api.Test;

class CodecFactoryTest {

    @Test
    void transferEncodingsRoundTrip() throws Exception {
        // The data holds a CRLF, an '=', the byte 0xff and more than 45 bytes, so each codec has
        // to handle escaping, high bytes and more than one uuencode line.
        byte[] data = "line one =\r\nline two \u00ff and a longer third line to pass the 45-byte uuencode group".getBytes("ISO-8859-1");
        for (String name : new String[]{"base64", "Quoted-Printable", "x-uuencode"}) {
            Codec codec = CodecFactory.getCodec(name);
            assertArrayEquals(data, codec.decode(codec.encode(data)), name);
        }
    }

    @Test
    void quotedPrintableKeepsHardLineBreaksAndJoinsSoftOnes() throws Exception {
        // "=3D" decodes to '=' and the CRLF after b is kept, while '=' at the end of "c=" marks a
        // soft break, so c and d are joined into "cd".
        assertArrayEquals("a=b\r\ncd".getBytes(), CodecFactory.getCodec("quoted-printable").decode("a=3Db\r\nc=\r\nd".toCharArray()));
    }
}
