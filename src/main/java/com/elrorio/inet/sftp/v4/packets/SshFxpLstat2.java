/*
 * The version 4 lstat request: after the base fields it appends the presence flags as a 32-bit
 * word that names the attributes wanted back, for instance 0x80 to ask for owner and group alone.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_LSTAT of version 4: it names the attributes the reply is to carry.
 */
public class SshFxpLstat2 extends SshFxpLstat {

    private final AttributePresenceFlags2 flags;

    public SshFxpLstat2(String path, AttributePresenceFlags2 flags) {
        super(path);
        Preconditions.checkNotNull(flags);
        this.flags = flags;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshUint32.writeIntTo(flags.getValue(), out);
    }
}
