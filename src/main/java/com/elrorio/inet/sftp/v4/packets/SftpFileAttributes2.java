/*
 * Extends the version 3 attributes with a file type, owner and group names and a creation time,
 * and replaces writeTo with the version 4 layout. Size, permissions and the access and modify
 * times still live in the base fields and flag bits, so the base setters keep working. writeTo
 * converts those bits into version 4 presence flags before writing.
 */
package com.elrorio.inet.sftp.v4.packets;

import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The attributes of a file as SFTP version 4 carries them: a file type always, owner and group by name,
 * 64-bit times and a creation time.
 */
public class SftpFileAttributes2 extends SftpFileAttributes {

    public static final int SSH_FILEXFER_TYPE_REGULAR = 1;
    public static final int SSH_FILEXFER_TYPE_DIRECTORY = 2;
    public static final int SSH_FILEXFER_TYPE_UNKNOWN = 5;

    private int fileType;
    private String owner;
    private String group;
    /**
     * -1 marks the creation time as absent; writeTo sends it only when it holds another value.
     */
    private long createTime = -1;

    public SftpFileAttributes2(int fileType) {
        this.fileType = fileType;
    }

    public SftpFileAttributes2() {
        this(SSH_FILEXFER_TYPE_UNKNOWN);
    }

    public int getFileType() {
        return fileType;
    }

    public String getOwner() {
        return owner;
    }

    public String getGroup() {
        return group;
    }

    public void setOwnerGroup(String owner, String group) {
        Preconditions.checkNotNull(owner);
        Preconditions.checkNotNull(group);
        this.owner = owner;
        this.group = group;
    }

    /** Seconds since 1970, or -1 if not set. */
    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        // Size and permissions have the same bit values in both versions, so they are copied
        // straight across. The single version 3 time bit becomes two version 4 bits, and the
        // uid/gid bit is dropped because owner and group go by name.
        int present = flags & (AttributePresenceFlags2.SIZE | AttributePresenceFlags2.PERMISSIONS);
        if ((flags & SSH_FILEXFER_ATTR_ACMODTIME) != 0)
            present |= AttributePresenceFlags2.ACCESSTIME | AttributePresenceFlags2.MODIFYTIME;
        if (createTime != -1)
            present |= AttributePresenceFlags2.CREATETIME;
        if (owner != null)
            present |= AttributePresenceFlags2.OWNERGROUP;
        DataOutputStream data = new DataOutputStream(out);
        SshUint32.writeIntTo(present, out);
        // The file type byte always goes out, right after the flags word, whatever else is
        // present.
        data.writeByte(fileType);
        if ((present & AttributePresenceFlags2.SIZE) != 0)
            data.writeLong(size);
        // setOwnerGroup sets both names together and rejects null, so group is non-null whenever
        // owner is.
        if (owner != null) {
            SshString.writeValue(owner, charset, out);
            SshString.writeValue(group, charset, out);
        }
        if ((present & AttributePresenceFlags2.PERMISSIONS) != 0)
            SshUint32.writeIntTo(permissions, out);
        if ((present & AttributePresenceFlags2.ACCESSTIME) != 0)
            data.writeLong(accessTime);
        if (createTime != -1)
            data.writeLong(createTime);
        if ((present & AttributePresenceFlags2.MODIFYTIME) != 0)
            data.writeLong(modifyTime);
        data.flush();
    }
}
