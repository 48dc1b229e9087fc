package com.elrorio.inet.ftp;

/**
 * Fired when a remote directory has been removed.
 */
public class FtpDeleteDirEvent extends FtpEvent {

    private final String dirname;
    private final String path;

    /**
     * @param source Object firing the event.
     * @param dirname Name of the removed directory.
     * @param path Remote directory it was removed from.
     */
    public FtpDeleteDirEvent(Object source, String dirname, String path) {
        super(source);
        this.dirname = dirname;
        this.path = path;
    }

    public String getDirname() {
        return dirname;
    }

    public String getPath() {
        return path;
    }

    public void accept(FtpListener listener) {
        listener.deleteDir(this);
    }
}
