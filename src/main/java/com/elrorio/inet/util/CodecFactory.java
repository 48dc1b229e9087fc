package com.elrorio.inet.util;

/** Gives the codec for a Content-Transfer-Encoding name or an RFC 2047 encoding letter. */
public class CodecFactory {

    /** @return the codec, or null when the encoding needs none or is not known. */
    public static Codec getCodec(String encoding) {
        if (encoding == null) {
            return null;
        }
        String name = encoding.trim().toLowerCase();
        if (name.equals("base64") || name.equals("b")) {
            return new Base64();
        }
        if (name.equals("quoted-printable") || name.equals("q")) {
            return new QuotedPrintable();
        }
        if (name.equals("x-uuencode") || name.equals("x-uue") || name.equals("uuencode")) {
            return new Uuencode();
        }
        return null;
    }
}
