package com.elrorio.inet.ftp;

/**
 * Fired when a remote directory has been removed.
 */
public class FtpDeleteDirEvent extends FtpEntryEvent {

    public FtpDeleteDirEvent(Object source, String name, String path) {
        super(source, name, path);
    }

    public void accept(FtpListener listener) {
        listener.deleteDir(this);
    }
}
