package com.elrorio.inet.util;

/** MIME base64 through java.util.Base64: lines of 76 characters, other characters ignored on decoding. */
public class Base64 implements Codec {

    public char[] encode(byte[] data) {
        return java.util.Base64.getMimeEncoder().encodeToString(data).toCharArray();
    }

    public byte[] decode(char[] data) {
        return java.util.Base64.getMimeDecoder().decode(new String(data));
    }
}
