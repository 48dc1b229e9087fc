package com.elrorio.util;

/** A ByteTokenizer that returns every piece between delimiters, empty ones included. */
public class ByteBufferTokenizer extends ByteTokenizer {

    public ByteBufferTokenizer(ByteBuffer buffer, byte[] delimiter) {
        super(buffer, delimiter, true, false);
    }
}
