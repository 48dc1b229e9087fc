/*
 * Models the request to create a directory at a path with initial attributes, in both directions:
 * readFrom builds it from a stream, writeTo serializes it after SftpPacket's own fields, and
 * accept routes it to the dispatcher's mkdir handler. Both the path and the attributes must be
 * non-null.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpMkdir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 14;

    private final String path;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        // The stream starts at the request id. The id is read first and attached after
        // construction, because the constructor takes only the payload.
        long message_id = SshUint32.readLongFrom(in);
        String path = SshString.readValue(in, encoding);
        SftpPacket packet = new SshFxpMkdir(path, SftpFileAttributes.readFrom(in, encoding));
        packet.setId(message_id);
        return packet;
    }

    public SshFxpMkdir(String path, SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(attrs);
        this.path = path;
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher visitor) throws IOException {
        Preconditions.checkNotNull(visitor);
        return visitor.onSshFxpMkdir(this);
    }
}
