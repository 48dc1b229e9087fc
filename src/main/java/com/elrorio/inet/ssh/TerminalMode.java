package com.elrorio.inet.ssh;

/**
 * A terminal mode (RFC 4254, 8): each kind is a class of its own, its opcode given by its assembler.
 */
public abstract class TerminalMode {

    private final long value;

    protected TerminalMode(long value) {
        this.value = value;
    }

    public long getValue() {
        return value;
    }
}
