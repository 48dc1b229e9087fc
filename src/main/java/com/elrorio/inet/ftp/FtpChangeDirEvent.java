package com.elrorio.inet.ftp;

/**
 * Fired when the remote working directory has changed.
 */
public class FtpChangeDirEvent extends FtpEvent {

    private final String path;

    /**
     * @param source Object firing the event.
     * @param path The new working directory.
     */
    public FtpChangeDirEvent(Object source, String path) {
        super(source);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void accept(FtpListener listener) {
        listener.changeDir(this);
    }
}
