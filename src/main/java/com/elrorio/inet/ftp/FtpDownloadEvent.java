package com.elrorio.inet.ftp;

/**
 * Fired when a file has been downloaded.
 */
public class FtpDownloadEvent extends FtpEvent {

    private final String filename;
    private final String path;
    private final long size;
    private final long time;

    /**
     * @param source Object firing the event.
     * @param filename Name of the remote file.
     * @param path Remote directory of the file.
     * @param size Bytes transferred.
     * @param time Milliseconds the transfer took.
     */
    public FtpDownloadEvent(Object source, String filename, String path, long size, long time) {
        super(source);
        this.filename = filename;
        this.path = path;
        this.size = size;
        this.time = time;
    }

    public String getFilename() {
        return filename;
    }

    public String getPath() {
        return path;
    }

    public long getSize() {
        return size;
    }

    public long getTime() {
        return time;
    }

    public void accept(FtpListener listener) {
        listener.download(this);
    }
}
