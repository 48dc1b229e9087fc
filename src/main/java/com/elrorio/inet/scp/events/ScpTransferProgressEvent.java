package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Preconditions;

/**
 * Bytes of a file have been sent or received.
 */
public final class ScpTransferProgressEvent extends ScpEvent {

    public static final int UPLOAD = 0;
    public static final int DOWNLOAD = 1;

    private final String filename;
    private final long transferred;
    private final long total;
    private final int direction;

    /**
     * @param transferred the bytes of the file transferred so far
     * @param total       the length of the file
     * @param direction   UPLOAD or DOWNLOAD
     */
    public ScpTransferProgressEvent(Scp source, String filename, long transferred, long total, int direction) {
        super(source);
        Preconditions.checkNotNull(filename);
        this.filename = filename;
        this.transferred = transferred;
        this.total = total;
        this.direction = direction;
    }

    public String getFilename() {
        return filename;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotal() {
        return total;
    }

    public int getDirection() {
        return direction;
    }

    public void accept(ScpEventListener listener) {
        listener.transferProgress(this);
    }
}
