/*
 * The version 4 fstat request: it writes the base request's fields, then a 32-bit word of
 * AttributePresenceFlags2 bits naming the attributes wanted in the reply; with size and
 * permissions marked, that word is 0x5.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

/**
 * SSH_FXP_FSTAT of version 4: it names the attributes the reply is to carry.
 */
public class SshFxpFstat2 extends SshFxpFstat {

    private final AttributePresenceFlags2 flags;

    public SshFxpFstat2(byte[] handle, AttributePresenceFlags2 flags) {
        super(handle);
        Preconditions.checkNotNull(flags);
        this.flags = flags;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshUint32.writeIntTo(flags.getValue(), out);
    }
}
