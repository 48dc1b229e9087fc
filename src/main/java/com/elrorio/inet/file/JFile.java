package com.elrorio.inet.file;

import java.io.IOException;

/**
 * A file or directory of a file system reached through a protocol.
 */
public interface JFile {

    /** The path the file was named by. */
    String getPath();

    /** The client of the file system the file belongs to. */
    Object getFileSystem();

    boolean exists() throws IOException;

    /** The entries of this directory. */
    JFile[] listFiles() throws IOException;
}
