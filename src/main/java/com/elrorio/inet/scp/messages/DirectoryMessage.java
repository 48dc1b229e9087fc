package com.elrorio.inet.scp.messages;

import com.elrorio.util.Preconditions;

/**
 * A directory of this name begins (D); its entries follow until a CdupMessage.
 */
public final class DirectoryMessage extends Message {

    private final String name;

    public DirectoryMessage(String name) {
        Preconditions.checkNotNull(name);
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
