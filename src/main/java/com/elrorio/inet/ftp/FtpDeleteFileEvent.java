package com.elrorio.inet.ftp;

/**
 * Fired when a remote file has been deleted.
 */
public class FtpDeleteFileEvent extends FtpEntryEvent {

    public FtpDeleteFileEvent(Object source, String name, String path) {
        super(source, name, path);
    }

    public void accept(FtpListener listener) {
        listener.deleteFile(this);
    }
}
