package com.elrorio.inet.scp.messages;

/**
 * The times of the file or directory that comes next (T), in milliseconds since 1970.
 */
public final class TimeMessage extends Message {

    private final long modificationTime;
    private final long accessTime;

    public TimeMessage(long modificationTime, long accessTime) {
        this.modificationTime = modificationTime;
        this.accessTime = accessTime;
    }

    public long getModificationTime() {
        return modificationTime;
    }

    public long getAccessTime() {
        return accessTime;
    }
}
