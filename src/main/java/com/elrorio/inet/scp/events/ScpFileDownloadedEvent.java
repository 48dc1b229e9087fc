/*
 * Reports one finished download; accept hands it to the listener's fileDownloaded method, so
 * callers need no type checks.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * A file has been downloaded.
 */
public final class ScpFileDownloadedEvent extends ScpTransferCompletedEvent {

    public ScpFileDownloadedEvent(Scp source, String filename, long size, long time) {
        super(source, filename, size, time);
    }

    public void accept(ScpEventListener listener) {
        listener.fileDownloaded(this);
    }
}
