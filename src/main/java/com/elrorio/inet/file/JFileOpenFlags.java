package com.elrorio.inet.file;

/**
 * How a file is opened besides its access: created if absent, truncated, or only if it does not exist.
 */
public final class JFileOpenFlags {

    private boolean create;
    private boolean truncate;
    private boolean exclusive;

    public void setCreate() {
        create = true;
    }

    public void setTruncate() {
        truncate = true;
    }

    public void setExclusive() {
        exclusive = true;
    }

    public boolean isCreate() {
        return create;
    }

    public boolean isTruncate() {
        return truncate;
    }

    public boolean isExclusive() {
        return exclusive;
    }
}
