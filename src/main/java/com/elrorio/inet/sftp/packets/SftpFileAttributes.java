/*
 * Holds a file's attributes and converts them to and from the version 3 wire form, in which a
 * leading flags word says which optional groups follow. Each setter stores its values and sets the
 * matching flag bit, so writeTo sends exactly the groups that were set. readFrom decodes a stream
 * in the same order that writeTo produces. Fields whose flag is clear keep their zero defaults.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The attributes of a file as SFTP versions 2 and 3 carry them (ATTRS): each is sent only when it is set.
 */
public class SftpFileAttributes {

    public static final int SSH_FILEXFER_ATTR_SIZE = 0x00000001;
    public static final int SSH_FILEXFER_ATTR_UIDGID = 0x00000002;
    public static final int SSH_FILEXFER_ATTR_PERMISSIONS = 0x00000004;
    public static final int SSH_FILEXFER_ATTR_ACMODTIME = 0x00000008;

    /** Read by the packets' loops; false at start. */
    public static boolean controlFlag;
    /** Read by the packets' loops; false at start. */
    public static boolean skipLoops;

    /**
     * Bit mask of the SSH_FILEXFER_ATTR_ constants that marks which fields hold real values; the
     * setters only ever add bits and never clear them.
     */
    protected int flags;
    protected long size;
    protected int uid;
    protected int gid;
    protected int permissions;
    protected long accessTime;
    protected long modifyTime;

    public static SftpFileAttributes readFrom(InputStream in, String charset) throws IOException {
        SftpFileAttributes attrs = new SftpFileAttributes();
        // Groups follow in a fixed order: size, then uid and gid, then permissions, then the
        // times. For flags 0x5 the stream holds a 4-byte flags word, an 8-byte size and a 4-byte
        // permissions word.
        attrs.flags = SshUint32.readIntFrom(in);
        if ((attrs.flags & SSH_FILEXFER_ATTR_SIZE) != 0)
            attrs.size = new DataInputStream(in).readLong();
        if ((attrs.flags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
            attrs.uid = SshUint32.readIntFrom(in);
            attrs.gid = SshUint32.readIntFrom(in);
        }
        if ((attrs.flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0)
            attrs.permissions = SshUint32.readIntFrom(in);
        if ((attrs.flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
            attrs.accessTime = SshUint32.readLongFrom(in);
            attrs.modifyTime = SshUint32.readLongFrom(in);
        }
        // A negative int means the sign bit, the extended flag, is set: a pair count follows, and
        // each pair is two strings, a type and its data, so twice the count strings are read and
        // thrown away.
        if (attrs.flags < 0) {
            // extended pairs: skipped
            for (int count = SshUint32.readIntFrom(in) * 2; count > 0; count--)
                SshString.readValue(in);
        }
        return attrs;
    }

    /**
     * Writes the groups in the same order that readFrom expects them, each only when its bit is
     * set.
     */
    public void writeTo(OutputStream out, String charset) throws IOException {
        SshUint32.writeIntTo(flags, out);
        if ((flags & SSH_FILEXFER_ATTR_SIZE) != 0)
            new DataOutputStream(out).writeLong(size);
        if ((flags & SSH_FILEXFER_ATTR_UIDGID) != 0) {
            SshUint32.writeIntTo(uid, out);
            SshUint32.writeIntTo(gid, out);
        }
        if ((flags & SSH_FILEXFER_ATTR_PERMISSIONS) != 0)
            SshUint32.writeIntTo(permissions, out);
        if ((flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0) {
            SshUint32.writeLongTo(accessTime, out);
            SshUint32.writeLongTo(modifyTime, out);
        }
    }

    public long getSize() {
        return size;
    }

    /**
     * Setting a value also marks it as present, so writeTo will send it.
     */
    public void setSize(long size) {
        this.size = size;
        flags |= SSH_FILEXFER_ATTR_SIZE;
    }

    public int getUid() {
        return uid;
    }

    public int getGid() {
        return gid;
    }

    public void setUidGid(int uid, int gid) {
        this.uid = uid;
        this.gid = gid;
        flags |= SSH_FILEXFER_ATTR_UIDGID;
    }

    /** The POSIX mode bits, file type included. */
    public int getPermissions() {
        return permissions;
    }

    public void setPermissions(int permissions) {
        this.permissions = permissions;
        flags |= SSH_FILEXFER_ATTR_PERMISSIONS;
    }

    /** Seconds since 1970. */
    public long getAccessTime() {
        return accessTime;
    }

    /** Seconds since 1970. */
    public long getModifyTime() {
        return modifyTime;
    }

    public void setTimes(long accessTime, long modifyTime) {
        this.accessTime = accessTime;
        this.modifyTime = modifyTime;
        flags |= SSH_FILEXFER_ATTR_ACMODTIME;
    }
}
