/*
 * Represents the reply that carries a list of names, a count followed by that many entries. It is
 * only read and written, never dispatched, because it answers requests instead of being one.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpName extends SftpPacket {

    public static final int TYPE = 104;

    private final SftpName[] names;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long message_id = SshUint32.readLongFrom(in);
        // The array is sized from the count on the wire; a count of zero gives an empty array, and
        // then no entries are read.
        SftpName[] names = new SftpName[SshUint32.readIntFrom(in)];
        for (int i = 0; i < names.length; i++)
            names[i] = SftpName.readFrom(in, encoding);
        SftpPacket packet = new SshFxpName(names);
        packet.setId(message_id);
        return packet;
    }

    public SshFxpName(SftpName[] names) {
        super(TYPE);
        Preconditions.checkNotNull(names);
        this.names = names;
    }

    public SftpName[] getNames() {
        return names;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshUint32.writeIntTo(names.length, out);
        for (int i = 0; i < names.length; i++)
            names[i].writeTo(out, encoding);
    }
}
