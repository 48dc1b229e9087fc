package com.elrorio.inet.ftp;

/**
 * Fired while a file is transferred.
 */
public class FtpProgressEvent extends FtpEvent {

    private final String filename;
    private final String path;
    private final int direction;
    private final long transferred;
    private final long total;

    /**
     * @param source Object firing the event.
     * @param filename Name of the file.
     * @param path Path of the file.
     * @param direction 0 for an upload, 1 for a download.
     * @param transferred Bytes transferred so far.
     * @param total Bytes in all, -1 or 0 when unknown.
     */
    public FtpProgressEvent(Object source, String filename, String path, int direction, long transferred, long total) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.direction = direction;
        this.transferred = transferred;
        this.total = total;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public int getDirection() {
        return direction;
    }

    public long getTransferred() {
        return transferred;
    }

    public long getTotal() {
        return total;
    }

    public void accept(FtpListener listener) {
        listener.progress(this);
    }
}
