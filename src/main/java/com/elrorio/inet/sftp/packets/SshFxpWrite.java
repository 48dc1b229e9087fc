/*
 * Represents a request to write a block of bytes at an offset in an open file. After the request
 * id come the handle, a 64-bit offset and the data as a length-prefixed string; readFrom and
 * writeTo use that order, and accept routes the request to the dispatcher's write handler. The
 * handle and the data must be non-null, but an empty data array is accepted.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpWrite extends SftpPacket implements Dispatchable {

    public static final int TYPE = 6;

    private final byte[] handle;
    private final long offset;
    private final byte[] data;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long message_id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        // Read in its own statement, so the offset comes off the stream before the data string.
        long offset = new DataInputStream(in).readLong();
        SftpPacket packet = new SshFxpWrite(handle, offset, SshString.readValue(in));
        packet.setId(message_id);
        return packet;
    }

    public SshFxpWrite(byte[] handle, long offset, byte[] data) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        Preconditions.checkNotNull(data);
        this.handle = handle;
        this.offset = offset;
        this.data = data;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public byte[] getData() {
        return data;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        // DataOutputStream writes through to out without buffering, so the long lands between the
        // handle and the data.
        DataOutputStream stream = new DataOutputStream(out);
        stream.writeLong(offset);
        stream.flush();
        SshString.writeValue(data, out);
    }

    public SftpPacket accept(PacketDispatcher visitor) throws IOException {
        Preconditions.checkNotNull(visitor);
        return visitor.onSshFxpWrite(this);
    }
}
