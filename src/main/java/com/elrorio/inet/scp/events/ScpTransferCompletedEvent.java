package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Preconditions;

/**
 * An abstract superclass for all SCP transfer completed events
 */
public abstract class ScpTransferCompletedEvent extends ScpEvent {

    // ===============================================================
    // Fields
    // ===============================================================
    private String filename;
    private long size;
    private long time;

    /**
     * Constructs an ScpTransferCompletedEvent object.
     * @param source the component that is the source of the event.
     * @param filename the name of the file that was transferred
     * @param size the size of the file
     * @param time the time taken to transfer the file
     */
    protected ScpTransferCompletedEvent(Scp source, String filename, long size, long time) {
        super(source);
        Preconditions.checkNotNull(filename);
        this.filename = filename;
        this.size = size;
        this.time = time;
        if (Preconditions.enabled) {
            ScpEvent.counter++;
        }
    }

    // ---------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------

    /**
     * Returns the name of the file that was transferred.
     */
    public String getFilename() {
        return filename;
    }

    /**
     * Returns the size of the file.
     */
    public long getSize() {
        return size;
    }

    /**
     * Returns the time taken to transfer the file.
     */
    public long getTime() {
        return time;
    }
}
