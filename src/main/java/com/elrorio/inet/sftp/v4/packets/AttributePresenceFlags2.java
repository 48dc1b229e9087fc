package com.elrorio.inet.sftp.v4.packets;

/**
 * The attribute flags of SFTP version 4: which attributes a reply is asked for, or an ATTRS carries.
 */
public class AttributePresenceFlags2 {

    public static final int SIZE = 0x00000001;
    public static final int PERMISSIONS = 0x00000004;
    public static final int ACCESSTIME = 0x00000008;
    public static final int CREATETIME = 0x00000010;
    public static final int MODIFYTIME = 0x00000020;
    public static final int OWNERGROUP = 0x00000080;

    private int value;

    public void setSizePresent() {
        value |= SIZE;
    }

    public void setPermissionsPresent() {
        value |= PERMISSIONS;
    }

    public void setCreateTimePresent() {
        value |= CREATETIME;
    }

    public void setOwnerGroupPresent() {
        value |= OWNERGROUP;
    }

    public int getValue() {
        return value;
    }

}
