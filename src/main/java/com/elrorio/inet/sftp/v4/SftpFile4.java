/*
 * Version 4 file type: its constructors only narrow the client to SftpClient4 and the listing
 * attributes to the version 4 kind, then pass everything on to SftpFile3.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.sftp.v3.SftpFile3;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;

/**
 * A file of an SFTP version 4 client.
 */
public class SftpFile4 extends SftpFile3 {

    public SftpFile4(String path, SftpClient4 client) {
        super(path, client);
    }

    public SftpFile4(SftpFile4 path, String fileName, SftpClient4 client) {
        super(path, fileName, client);
    }

    protected SftpFile4(SftpFile4 path, String fileName, SftpFileAttributes2 attrs, SftpClient4 client) {
        super(path, fileName, attrs, client);
    }
}
