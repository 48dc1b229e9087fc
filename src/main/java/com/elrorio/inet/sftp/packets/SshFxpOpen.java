/*
 * Builds the open-file request in two ways: from an incoming stream, keeping the raw pflags word,
 * or from the library's open flags and access mask, which toPflags turns into that word. writeTo
 * then sends the pflags value between the file name and the attributes, and accept hands the
 * request to the dispatcher's open handler.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpOpen extends SftpPacket implements Dispatchable {

    public static final int TYPE = 3;

    public static final int SSH_FXF_READ = 0x00000001;
    public static final int SSH_FXF_WRITE = 0x00000002;
    public static final int SSH_FXF_APPEND = 0x00000004;
    public static final int SSH_FXF_CREAT = 0x00000008;
    public static final int SSH_FXF_TRUNC = 0x00000010;
    public static final int SSH_FXF_EXCL = 0x00000020;

    private final String fileName;
    private final int pflags;
    private final SftpFileAttributes attrs;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException {
        long message_id = SshUint32.readLongFrom(in);
        String fileName = SshString.readValue(in, encoding);
        int pflags = SshUint32.readIntFrom(in);
        SftpPacket packet = new SshFxpOpen(fileName, pflags, SftpFileAttributes.readFrom(in, encoding));
        packet.setId(message_id);
        return packet;
    }

    /**
     * Private so that outside callers pass flags and a mask; readFrom uses it directly with the
     * word it read from the stream.
     */
    private SshFxpOpen(String fileName, int pflags, SftpFileAttributes attrs) {
        super(TYPE);
        Preconditions.checkNotNull(fileName);
        Preconditions.checkNotNull(attrs);
        this.fileName = fileName;
        this.pflags = pflags;
        this.attrs = attrs;
    }

    /** Opens for the access the mask grants, created, truncated or exclusive as the flags say. */
    public SshFxpOpen(String fileName, JFileOpenFlags flags, JAcl$Mask mask, SftpFileAttributes attrs) {
        this(fileName, toPflags(flags, mask), attrs);
    }

    /**
     * ORs in one bit for each granted right or requested option: a mask with read and write data,
     * plus the create and truncate flags, gives 0x1|0x2|0x8|0x10 = 0x1B. Rights not tested here
     * add nothing.
     */
    private static int toPflags(JFileOpenFlags flags, JAcl$Mask mask) {
        return (mask.isSet(JAcl$Mask.READ_DATA) ? SSH_FXF_READ : 0)
               | (mask.isSet(JAcl$Mask.WRITE_DATA) ? SSH_FXF_WRITE : 0)
               | (mask.isSet(JAcl$Mask.APPEND_DATA) ? SSH_FXF_APPEND : 0)
               | (flags.isCreate() ? SSH_FXF_CREAT : 0)
               | (flags.isTruncate() ? SSH_FXF_TRUNC : 0)
               | (flags.isExclusive() ? SSH_FXF_EXCL : 0);
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Returned exactly as decoded or computed; no bits are checked or removed.
     */
    public int getPflags() {
        return pflags;
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException {
        super.writeTo(out, encoding);
        SshString.writeValue(fileName, encoding, out);
        SshUint32.writeIntTo(pflags, out);
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher visitor) throws IOException {
        Preconditions.checkNotNull(visitor);
        return visitor.onSshFxpOpen(this);
    }
}
