package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.SshFxpOpen;

/**
 * SSH_FXP_OPEN of version 4: the attributes go in the version 4 form.
 */
public class SshFxpOpen2 extends SshFxpOpen {

    public SshFxpOpen2(String fileName, JFileOpenFlags flags, JAcl$Mask mask, SftpFileAttributes2 attrs) {
        super(fileName, flags, mask, attrs);
    }
}
