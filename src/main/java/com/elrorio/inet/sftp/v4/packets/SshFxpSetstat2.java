package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpSetstat;

/**
 * SSH_FXP_SETSTAT of version 4: the attributes go in the version 4 form.
 */
public class SshFxpSetstat2 extends SshFxpSetstat {

    public SshFxpSetstat2(String path, SftpFileAttributes2 attrs) {
        super(path, attrs);
    }
}
