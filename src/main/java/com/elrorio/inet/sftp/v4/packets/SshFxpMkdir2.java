package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpMkdir;

/**
 * SSH_FXP_MKDIR of version 4: the attributes go in the version 4 form.
 */
public class SshFxpMkdir2 extends SshFxpMkdir {

    public SshFxpMkdir2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
