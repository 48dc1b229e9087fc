package com.elrorio.inet.util;

import org.apache.commons.codec.DecoderException;
import org.apache.commons.codec.net.QuotedPrintableCodec;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;

/** Quoted-printable (RFC 2045) through commons-codec. */
public class QuotedPrintable implements Codec {

    public char[] encode(byte[] data) {
        return new String(QuotedPrintableCodec.encodeQuotedPrintable(null, data, true), StandardCharsets.US_ASCII).toCharArray();
    }

    /** Decodes line by line: commons-codec drops every line break, so hard breaks are kept here and soft ones ('=' at the end) joined. */
    public byte[] decode(char[] data) throws DecoderException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (String line : new String(data).split("(?<=\n)")) {
            String end = line.endsWith("\r\n") ? "\r\n" : line.endsWith("\n") ? "\n" : "";
            String text = line.substring(0, line.length() - end.length());
            if (text.endsWith("=")) {
                text = text.substring(0, text.length() - 1);
                end = "";
            }
            out.writeBytes(QuotedPrintableCodec.decodeQuotedPrintable(text.getBytes(StandardCharsets.ISO_8859_1)));
            out.writeBytes(end.getBytes(StandardCharsets.ISO_8859_1));
        }
        return out.toByteArray();
    }
}
