package com.elrorio.inet.ftp;

/**
 * Fired when a remote file has been deleted.
 */
public class FtpDeleteFileEvent extends FtpEvent {

    private final String filename;
    private final String path;

    /**
     * @param source Object firing the event.
     * @param filename Name of the deleted file.
     * @param path Remote directory of the file.
     */
    public FtpDeleteFileEvent(Object source, String filename, String path) {
        super(source);
        this.filename = filename;
        this.path = path;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public void accept(FtpListener listener) {
        listener.deleteFile(this);
    }
}
