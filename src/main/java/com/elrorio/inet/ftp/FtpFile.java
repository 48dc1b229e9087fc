package com.elrorio.inet.ftp;

/**
 * One entry of a remote directory listing.
 */
public class FtpFile {

    private final String filename;
    private final long size;
    private final boolean directory;

    public FtpFile(String filename, long size, boolean directory) {
        this.filename = filename;
        this.size = size;
        this.directory = directory;
    }

    public String getFilename() {
        return filename;
    }

    /**
     * Returns the size in bytes as the listing gives it, 0 where it gives none.
     */
    public long getSize() {
        return size;
    }

    public boolean isDirectory() {
        return directory;
    }

    /**
     * Returns the file name.
     */
    public String toString() {
        return filename;
    }
}
