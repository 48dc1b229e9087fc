package com.elrorio.inet.ftp;

import java.util.EventObject;

/**
 * Base class of the events an FTP session broadcasts to FtpListeners.
 */
public abstract class FtpEvent extends EventObject {

    /**
     * Read by the event and transfer code; false.
     */
    public static boolean alternateMode = false;

    protected FtpEvent(Object source) {
        super(source);
    }

    /**
     * Calls the listener method that handles this kind of event.
     *
     * @param listener FtpListener.
     */
    public abstract void accept(FtpListener listener);
}
