package com.elrorio.inet.ftp;

/**
 * Fired when a remote directory has been created.
 */
public class FtpCreateDirEvent extends FtpEntryEvent {

    public FtpCreateDirEvent(Object source, String name, String path) {
        super(source, name, path);
    }

    public void accept(FtpListener listener) {
        listener.createDir(this);
    }
}
