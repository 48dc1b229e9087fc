package com.elrorio.inet.file;

import java.io.IOException;

/**
 * An open file read and written at a file pointer.
 */
public interface JRandomAccessFile {

    long getFilePointer();

    void setFilePointer(long filePointer);

    int read(byte[] buffer, int offset, int length) throws IOException;

    void write(byte[] buffer, int offset, int length) throws IOException;

    void close() throws IOException;

    JFile getFile();
}
