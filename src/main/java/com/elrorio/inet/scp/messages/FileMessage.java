/*
 * Announces a file of the given name and length; FileMessageAssembler writes the length as the
 * second field of a C line and parses it back with Long.parseLong.
 */
package com.elrorio.inet.scp.messages;

import com.elrorio.util.Preconditions;

/**
 * A file follows, of this name and length (C).
 */
public final class FileMessage extends Message {

    private final String name;
    private final long length;

    public FileMessage(String name, long length) {
        Preconditions.checkNotNull(name);
        this.name = name;
        this.length = length;
    }

    public String getName() {
        return name;
    }

    public long getLength() {
        return length;
    }
}
