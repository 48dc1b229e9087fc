package com.elrorio.inet.util;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import org.junit.jupiter.api.Test;

class YEncTest {

    // "Hello": each byte + 42
    private static final String HELLO = "r\u008f\u0096\u0096\u0099";

    @Test
    void decodesSinglePartDocumentWithItsNameAndSize() throws Exception {
        YEnc yEnc = new YEnc();
        byte[] data = yEnc.decode(("=ybegin line=128 size=5 name=my file.bin\r\n" + HELLO
                + "\r\n=yend size=5 crc32=f7d18982\r\n").toCharArray());
        assertArrayEquals("Hello".getBytes(), data);
        assertEquals("my file.bin", yEnc.getFileName());
        assertEquals(5, yEnc.getSize());
    }

    @Test
    void decodesEscapedBytesOfAPart() throws Exception {
        // 214, 19, 227 encode to NUL, '=' and CR, which are written escaped
        YEnc yEnc = new YEnc();
        byte[] data = yEnc.decode(("=ybegin part=1 line=128 size=3 name=x\r\n=ypart begin=1 end=3\r\n=@=}=M\r\n"
                + "=yend size=3 part=1 pcrc32=2ea962c0\r\n").toCharArray());
        assertArrayEquals(new byte[]{(byte) 214, 19, (byte) 227}, data);
        assertEquals(1, yEnc.getBegin());
        assertEquals(3, yEnc.getEnd());
    }

    @Test
    void crcThatDoesNotMatchRaises() {
        // the part CRC is right, the file CRC is not: crc32 must not be read from pcrc32
        assertThrows(Exception.class, () -> new YEnc().decode(("=ybegin line=128 size=5 name=a\r\n" + HELLO
                + "\r\n=yend size=5 pcrc32=f7d18982 crc32=f7d18983\r\n").toCharArray()));
        // a trailer with no line end after it is checked too
        assertThrows(Exception.class, () -> new YEnc().decode(("=ybegin line=128 size=5 name=a\r\n" + HELLO
                + "\r\n=yend size=5 crc32=f7d18983").toCharArray()));
    }

    @Test
    void truncatedBodyGivesOnlyTheDecodedBytes() throws Exception {
        byte[] data = new YEnc().decode(("=ybegin line=128 size=5 name=a\r\n" + HELLO.substring(0, 4)
                + "\r\n=yend size=5\r\n").toCharArray());
        assertArrayEquals("Hell".getBytes(), data);
    }

    @Test
    void partIsCheckedAgainstItsOwnCrcOnly() throws Exception {
        // part 1 of 2: crc32 is the CRC of the whole ten-byte file, pcrc32 that of "Hello"
        YEnc yEnc = new YEnc();
        byte[] data = yEnc.decode(("=ybegin part=1 total=2 line=128 size=10 name=a\r\n=ypart begin=1 end=5\r\n" + HELLO
                + "\r\n=yend size=5 part=1 pcrc32=f7d18982 crc32=12345678\r\n").toCharArray());
        assertArrayEquals("Hello".getBytes(), data);
    }
}
