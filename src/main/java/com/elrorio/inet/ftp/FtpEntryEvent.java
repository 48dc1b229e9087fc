package com.elrorio.inet.ftp;

/**
 * An event about one remote file or directory.
 */
public abstract class FtpEntryEvent extends FtpEvent {

    private final String name;
    private final String path;

    /**
     * @param source Object firing the event.
     * @param name Name of the file or directory.
     * @param path Remote directory it stands in.
     */
    protected FtpEntryEvent(Object source, String name, String path) {
        super(source);
        this.name = name;
        this.path = path;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }
}
