/*
 * Represents the request to open a directory for listing. Its only field is the path, which is
 * read after the request id and written after SftpPacket's fields. The handle in the server's
 * reply is what later read-dir requests use, as SftpFile.listFiles does. accept routes it to the
 * dispatcher's opendir handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpendir extends SftpPacket implements Dispatchable {

    public static final int TYPE = 11;

    private final String path;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long message_id = SshUint32.readLongFrom(in);
        SftpPacket packet = new SshFxpOpendir(SshString.readValue(in, encoding));
        packet.setId(message_id);
        return packet;
    }

    public SshFxpOpendir(String path) {
        super(TYPE);
        // Null is rejected here, so writeTo always has a path to serialize.
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher visitor) throws IOException {
        Preconditions.checkNotNull(visitor);
        return visitor.onSshFxpOpendir(this);
    }
}
