package com.elrorio.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/** Splits a ByteBuffer into the pieces between occurrences of a delimiter.
 *  The piece after a final delimiter is returned only when it is not empty;
 *  an empty delimiter never matches, so the whole buffer is one piece.
 */
public class ByteTokenizer implements Enumeration {
    private final ByteBuffer buffer;
    private final byte[] delimiter;
    private final boolean returnEmptyTokens;
    private final boolean includeDelimiter;
    private int position;
    private ByteBuffer next;

    public ByteTokenizer(ByteBuffer buffer, byte[] delimiter, boolean returnEmptyTokens) {
        this(buffer, delimiter, returnEmptyTokens, false);
    }

    /** @param returnEmptyTokens whether the empty piece between two adjacent delimiters is returned
     *  @param includeDelimiter whether each piece keeps the delimiter that ends it
     */
    public ByteTokenizer(ByteBuffer buffer, byte[] delimiter, boolean returnEmptyTokens, boolean includeDelimiter) {
        this.buffer = buffer;
        this.delimiter = delimiter;
        this.returnEmptyTokens = returnEmptyTokens;
        this.includeDelimiter = includeDelimiter;
        this.next = scan();
    }

    private ByteBuffer scan() {
        while (position < buffer.length()) {
            int end = delimiter.length == 0 ? -1 : buffer.indexOf(delimiter, position);
            int stop = end == -1 ? buffer.length() : includeDelimiter ? end + delimiter.length : end;
            ByteBuffer token = buffer.getBuffer(position, stop);
            position = end == -1 ? buffer.length() : end + delimiter.length;
            if (returnEmptyTokens || token.length() > 0) {
                return token;
            }
        }
        return null;
    }

    public boolean hasMoreElements() {
        return next != null;
    }

    public Object nextElement() {
        return nextBuffer();
    }

    public ByteBuffer nextBuffer() {
        if (next == null) {
            throw new NoSuchElementException();
        }
        ByteBuffer token = next;
        next = scan();
        return token;
    }
}
