/*
 * Converts bytes to and from uuencoded text. encode and decode mirror each other through
 * encodeChar and decodeChar, which map 6-bit values onto printable characters, with zero written
 * as a backquote.
 */
package com.elrorio.inet.util;

import java.io.ByteArrayOutputStream;

/** Uuencoding: groups of up to 45 bytes, each led by its length character, ended by a zero-length group.
 *  Encoding gives one run of characters (the caller breaks it into lines);
 *  decoding ignores line breaks and skips a leading begin line.
 */
public class Uuencode implements Codec {
    /**
     * 45 bytes make 15 triples, which give 60 characters plus the length character.
     */
    private static final int GROUP_BYTES = 45;

    public char[] encode(byte[] data) {
        StringBuilder out = new StringBuilder();
        for (int start = 0; start < data.length; start += GROUP_BYTES) {
            int end = Math.min(start + GROUP_BYTES, data.length);
            out.append(encodeChar(end - start));
            for (int i = start; i < end; i += 3) {
                // Packs up to three bytes into 24 bits and pads a short last triple with zeros;
                // two leftover bytes still give four characters.
                int group = (data[i] & 0xFF) << 16 | (i + 1 < end ? data[i + 1] & 0xFF : 0) << 8 | (i + 2 < end ? data[i + 2] & 0xFF : 0);
                for (int shift = 18; shift >= 0; shift -= 6) {
                    out.append(encodeChar(group >> shift));
                }
            }
        }
        // The zero-length group ends the output, so empty input encodes to a single backquote.
        out.append(encodeChar(0));
        return out.toString().toCharArray();
    }

    public byte[] decode(char[] data) {
        String text = new String(data);
        if (text.startsWith("begin ")) {
            // With no newline, indexOf gives -1 and substring(0) keeps the whole text.
            text = text.substring(text.indexOf('\n') + 1);
        }
        text = text.replace("\r", "").replace("\n", "");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int pos = 0;
        while (pos < text.length()) {
            // A backquote decodes to (96-32)&63 = 0, the same as a space, so either one ends
            // decoding.
            int count = decodeChar(text.charAt(pos++));
            if (count == 0) {
                break;
            }
            for (int i = 0; i < count; i += 3) {
                int group = 0;
                for (int j = 0; j < 4; j++) {
                    // Throws StringIndexOutOfBoundsException if the text ends partway through a
                    // group.
                    group = group << 6 | decodeChar(text.charAt(pos++));
                }
                for (int j = 0; j < 3 && i + j < count; j++) {
                    // Writes only the bytes the count covers, which drops the padding; write keeps
                    // the low 8 bits of each shifted value.
                    out.write(group >> (16 - 8 * j));
                }
            }
        }
        return out.toByteArray();
    }

    private static char encodeChar(int value) {
        // The mask means callers may pass group >> shift without masking it first.
        value &= 0x3F;
        return value == 0 ? '`' : (char) (value + ' ');
    }

    private static int decodeChar(char c) {
        return (c - ' ') & 0x3F;
    }
}
