package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFsetstat;

/**
 * SSH_FXP_FSETSTAT of version 4: the attributes go in the version 4 form.
 */
public class SshFxpFsetstat2 extends SshFxpFsetstat {

    public SshFxpFsetstat2(byte[] handle, SftpFileAttributes2 attrs) {
        super(handle, attrs);
    }
}
