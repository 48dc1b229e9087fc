/*
 * Reports one finished upload; accept hands it to the listener's fileUploaded method, so callers
 * need no type checks.
 */
package com.elrorio.inet.scp.events;

import com.elrorio.inet.scp.Scp;

/**
 * A file has been uploaded.
 */
public final class ScpFileUploadedEvent extends ScpTransferCompletedEvent {

    public ScpFileUploadedEvent(Scp source, String filename, long size, long time) {
        super(source, filename, size, time);
    }

    public void accept(ScpEventListener listener) {
        listener.fileUploaded(this);
    }
}
