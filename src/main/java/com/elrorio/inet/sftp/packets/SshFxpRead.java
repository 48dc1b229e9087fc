/*
 * Represents a request to read up to length bytes at offset from an open file handle. After the
 * request id, the wire order is the handle string, a 64-bit offset and a 32-bit length, and both
 * readFrom and writeTo keep to it. accept routes it to the dispatcher's read handler.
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

public class SshFxpRead extends SftpPacket implements Dispatchable {

    public static final int TYPE = 5;

    private final byte[] handle;
    private final long offset;
    private final int length;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long message_id = SshUint32.readLongFrom(in);
        byte[] handle = SshString.readValue(in);
        // Java evaluates arguments left to right, so the offset is read before the length, as the
        // wire order needs. The DataInputStream wrapper does not buffer, so it takes no bytes from
        // in beyond the offset.
        SftpPacket packet = new SshFxpRead(handle, new DataInputStream(in).readLong(), SshUint32.readIntFrom(in));
        packet.setId(message_id);
        return packet;
    }

    public SshFxpRead(byte[] handle, long offset, int length) {
        super(TYPE);
        Preconditions.checkNotNull(handle);
        this.handle = handle;
        this.offset = offset;
        this.length = length;
    }

    public byte[] getHandle() {
        return handle;
    }

    public long getOffset() {
        return offset;
    }

    public int getLength() {
        return length;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        DataOutputStream data = new DataOutputStream(out);
        data.writeLong(offset);
        data.flush();
        SshUint32.writeIntTo(length, out);
    }

    public SftpPacket accept(PacketDispatcher visitor) throws IOException {
        Preconditions.checkNotNull(visitor);
        return visitor.onSshFxpRead(this);
    }
}
