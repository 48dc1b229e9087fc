/*
 * Collects bytes into an array that grows on demand and tracks how many of its slots are in use.
 * Callers may read or write the backing array directly and move the length with setLength.
 */
package com.elrorio.util;

import java.util.Arrays;

/**
 * A growable byte array that bytes are appended to.
 */
public final class ByteAccumulator {

    private byte[] data;
    private int length;

    public ByteAccumulator() {
        data = new byte[64];
    }

    /**
     * Returns the live backing array, not a copy. grow can replace it, so a reference kept across
     * appends may go stale.
     */
    public byte[] array() {
        return data;
    }

    public int length() {
        return length;
    }

    /**
     * checkBounds with offset 0 requires length to lie in 0..array().length; otherwise it throws
     * IndexOutOfBoundsException.
     */
    public void setLength(int length) {
        Preconditions.checkBounds(data, 0, length);
        this.length = length;
    }

    /** Room left after the last byte. */
    public int remaining() {
        return data.length - length;
    }

    /** Makes room for at least count more bytes. */
    public void grow(int count) {
        if (remaining() < count) {
            // Takes double the capacity or exactly what is needed, whichever is larger. With 64
            // slots and length 60, grow(10) gives 128 slots; grow(200) gives 260.
            data = Arrays.copyOf(data, Math.max(data.length * 2, length + count));
        }
    }

    public void append(byte b) {
        grow(1);
        data[length++] = b;
    }

    /**
     * An empty suffix always matches.
     */
    public boolean endsWith(byte[] suffix) {
        return suffix.length <= length
                && Arrays.equals(data, length - suffix.length, length, suffix, 0, suffix.length);
    }

    public void truncate(int length) {
        setLength(length);
    }

    public byte[] toByteArray() {
        return Arrays.copyOf(data, length);
    }
}
