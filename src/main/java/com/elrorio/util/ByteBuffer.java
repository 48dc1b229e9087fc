package com.elrorio.util;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;
import java.util.Objects;

/** A growable array of bytes with search and slice operations.
 *  Text is converted with the charset the caller names; there is no default charset.
 */
public class ByteBuffer implements Serializable {
    private byte[] data;
    private int length;

    public ByteBuffer() {
        this.data = new byte[64];
    }

    public ByteBuffer(byte[] bytes) {
        this.data = bytes.clone();
        this.length = bytes.length;
    }

    public int length() {
        return this.length;
    }

    public void append(byte[] bytes) {
        if (length + bytes.length > data.length) {
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + bytes.length));
        }
        System.arraycopy(bytes, 0, data, length, bytes.length);
        length += bytes.length;
    }

    public void append(ByteBuffer buffer) {
        append(buffer.toByteArray());
    }

    /** Appends the low byte of the character. */
    public void append(char c) {
        append(new byte[]{(byte) c});
    }

    public void append(String text, String charset) throws UnsupportedEncodingException {
        append(text.getBytes(charset));
    }

    public int indexOf(byte b) {
        return indexOf(new byte[]{b}, 0);
    }

    public int indexOf(byte[] bytes) {
        return indexOf(bytes, 0);
    }

    public int indexOf(String text, String charset) throws UnsupportedEncodingException {
        return indexOf(text.getBytes(charset), 0);
    }

    /** @return the index of the first occurrence of bytes at or after from, or -1. */
    public int indexOf(byte[] bytes, int from) {
        for (int i = from; i + bytes.length <= length; i++) {
            if (Arrays.equals(data, i, i + bytes.length, bytes, 0, bytes.length)) {
                return i;
            }
        }
        return -1;
    }

    public boolean startsWith(String text, String charset) throws UnsupportedEncodingException {
        byte[] bytes = text.getBytes(charset);
        return bytes.length <= length && Arrays.equals(data, 0, bytes.length, bytes, 0, bytes.length);
    }

    public ByteBuffer getBuffer(int start) {
        return getBuffer(start, length);
    }

    /** @return a copy of the bytes from start (inclusive) to end (exclusive). */
    public ByteBuffer getBuffer(int start, int end) {
        Objects.checkFromToIndex(start, end, length);
        return new ByteBuffer(Arrays.copyOfRange(data, start, end));
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }

    public String toString() {
        return new String(data, 0, length);
    }

    public String toString(String charset) throws UnsupportedEncodingException {
        return new String(data, 0, length, charset);
    }
}
