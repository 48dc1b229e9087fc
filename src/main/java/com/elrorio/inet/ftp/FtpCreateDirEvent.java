package com.elrorio.inet.ftp;

/**
 * Fired when a remote directory has been created.
 */
public class FtpCreateDirEvent extends FtpEvent {

    private final String dirname;
    private final String path;

    /**
     * @param source Object firing the event.
     * @param dirname Name of the new directory.
     * @param path Remote directory it was created in.
     */
    public FtpCreateDirEvent(Object source, String dirname, String path) {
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
        listener.createDir(this);
    }
}
