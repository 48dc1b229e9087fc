package com.elrorio.inet.util;

/** A transfer encoding that turns bytes into characters and back. */
public interface Codec {

    char[] encode(byte[] data);

    byte[] decode(char[] data) throws Exception;
}
