package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;
import com.elrorio.util.Preconditions;

/**
 * An abstract superclass for SCP events.
 */
public abstract class ScpEvent {

    // ===============================================================
    // Fields
    // ===============================================================
    private Scp source;
    public static int counter;

    /**
     * Creates a new event with the specified source.
     *
     * @param source   the ScpClient or ScpServer that is the source of
     *                 the event.
     */
    protected ScpEvent(final Scp source) {
        Preconditions.checkNotNull(source);
        this.source = source;
    }

    // ---------------------------------------------------------------
    // Public methods
    // ---------------------------------------------------------------

    /**
     * Returns the ScpClient or ScpServer that is the source of this
     * event.
     */
    public Scp getSource() {
        return source;
    }

    /**
     * Use this method to accept a listener.
     */
    public abstract void accept(ScpEventListener listener);
}
