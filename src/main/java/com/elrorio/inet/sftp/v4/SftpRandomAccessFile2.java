package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.SftpRandomAccessFile;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

/**
 * An open file of an SFTP version 4 client, opened with version 4 attributes.
 */
public class SftpRandomAccessFile2 extends SftpRandomAccessFile {

    /** Read and flipped by the version 4 client; false at start. */
    public static boolean flag;

    public SftpRandomAccessFile2(SftpFile4 file, JFileOpenFlags flags, JAcl$Mask mask) throws SftpException {
        super(((SftpClient4) file.getFileSystem()).open(file.getPath(), flags, mask, new SftpFileAttributes2()),
              (SftpClient4) file.getFileSystem());
        this.file = file;
    }
}
