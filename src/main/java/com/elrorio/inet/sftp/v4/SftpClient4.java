/*
 * Adapts the version 3 SFTP client to protocol version 4. After the inherited reader setup, it
 * registers classes for the ATTRS, NAME and STATUS type codes, loading them by name and caching
 * them in static fields. Its requests use version 4 packets such as Mkdir2, Stat2, Setstat2 and
 * Open2, which take SftpFileAttributes2, so callers must pass that attribute type. Stat requests
 * ask for the fields chosen in getStatFlags. File objects come back as SftpFile4.
 */
package com.elrorio.inet.sftp.v4;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.SftpConfiguration;
import com.elrorio.inet.sftp.SftpException;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.v3.SftpClient3;
import com.elrorio.inet.sftp.v4.packets.AttributePresenceFlags2;
import com.elrorio.inet.sftp.v4.packets.SftpFileAttributes2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFsetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpFstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpLstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpMkdir2;
import com.elrorio.inet.sftp.v4.packets.SshFxpOpen2;
import com.elrorio.inet.sftp.v4.packets.SshFxpSetstat2;
import com.elrorio.inet.sftp.v4.packets.SshFxpStat2;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public class SftpClient4 extends SftpClient3 {
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    public static final int VERSION = 4;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    protected SftpClient4(int version, Connection connection, SftpConfiguration config)
        throws IOException {
        // This constructor passes the given version through and runs neither setupReader nor
        // initProtocol.
        super(version, connection, config);
    }

    public SftpClient4(Connection connection, SftpConfiguration config)
        throws IOException {
        super(VERSION, connection, config);
        // setupReader runs before initProtocol, so the packet registrations are in place when the
        // protocol starts.
        setupReader();
        initProtocol();
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    protected void setupReader() {

        boolean b = SftpRandomAccessFile2.flag;
        // The version 3 registrations are made first. The three registerPacket calls below then
        // reuse the SshFxpAttrs, SshFxpName and SshFxpStatus type codes.
        super.setupReader();
        // packet classes are looked up by name once and cached
        Class attrsClass = SftpClient4.attrsPacketClass;
        if (!b) {
            // On a client's first call the class is loaded by name and stored in the static cache,
            // and later clients reuse the cached Class.
            if (attrsClass == null) {
                attrsClass = loadClass(strings[2]);
                SftpClient4.attrsPacketClass = attrsClass;
            } else {
                attrsClass = SftpClient4.attrsPacketClass;
            }
        }
        registerPacket(SshFxpAttrs.TYPE, attrsClass);
        Class nameClass = SftpClient4.namePacketClass;
        if (!b) {
            if (nameClass == null) {
                nameClass = loadClass(strings[3]);
                SftpClient4.namePacketClass = nameClass;
            } else {
                nameClass = SftpClient4.namePacketClass;
            }
        }
        registerPacket(SshFxpName.TYPE, nameClass);
        Class statusClass = SftpClient4.statusPacketClass;
        if (!b) {
            if (statusClass == null) {
                statusClass = loadClass(strings[1]);
                SftpClient4.statusPacketClass = statusClass;
            } else {
                statusClass = SftpClient4.statusPacketClass;
            }
        }
        registerPacket(SshFxpStatus.TYPE, statusClass);
        if (b)
            Preconditions.flag = !Preconditions.flag;
    }

    public JFile getFile(String pathname) {
        Preconditions.checkNotNull(pathname);
        return new SftpFile4(pathname, this);
    }

    public JFile getFile(JFile parent, String child) {
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(child);
        // A parent from another client type fails here with the message strings[0].
        Preconditions.checkArgument(parent instanceof SftpFile4, strings[0]);
        return new SftpFile4( (SftpFile4) parent, child, this);
    }

    public JFile getFile(JFile parent, String child, SftpFileAttributes attr) {

        boolean b = SftpRandomAccessFile2.flag;
        Preconditions.checkNotNull(parent);
        Preconditions.checkNotNull(child);
        Preconditions.checkArgument(parent instanceof SftpFile4, strings[0]);
        // A null attr or any non-version-4 attributes object fails this check with the message
        // strings[4].
        Preconditions.checkArgument(attr instanceof SftpFileAttributes2, strings[4]);
        SftpFile4 file = new SftpFile4( (SftpFile4) parent, child, (SftpFileAttributes2) attr, this);
        if (Preconditions.flag)
            SftpRandomAccessFile2.flag = !b;
        return file;
    }

    public void mkdir(String path, SftpFileAttributes attrs)
        throws SftpException {
        // A null attrs passes the cast, but any attribute type other than SftpFileAttributes2
        // throws ClassCastException.
        sendStatusRequest(new SshFxpMkdir2(path, (SftpFileAttributes2) attrs));
    }

    public SftpFileAttributes stat(String path)
        throws SftpException {
        return getStat(new SshFxpStat2(path, getStatFlags()));
    }

    /**
     * Requests create time, owner/group, permissions and size. stat, lstat and fstat all share
     * these flags, and a subclass can override this method to change them.
     */
    protected AttributePresenceFlags2 getStatFlags() {
        AttributePresenceFlags2 flags2 = new AttributePresenceFlags2();
        flags2.setCreateTimePresent();
        flags2.setOwnerGroupPresent();
        flags2.setPermissionsPresent();
        flags2.setSizePresent();
        return flags2;
    }

    public SftpFileAttributes lstat(String path)
        throws SftpException {
        return getStat(new SshFxpLstat2(path, getStatFlags()));
    }

    public SftpFileAttributes fstat(byte handle[])
        throws SftpException {
        // The handle is the byte array returned by open.
        return getStat(new SshFxpFstat2(handle, getStatFlags()));
    }

    public void setStat(String path, SftpFileAttributes attrs)
        throws SftpException {
        sendStatusRequest(new SshFxpSetstat2(path, (SftpFileAttributes2) attrs));
    }

    public void setFstat(byte handle[], SftpFileAttributes attrs)
        throws SftpException {
        sendStatusRequest(new SshFxpFsetstat2(handle, (SftpFileAttributes2) attrs));
    }

    public byte[] open(String fileName, JFileOpenFlags flags, JAcl$Mask mask, SftpFileAttributes attr)
        throws SftpException {
        // The inherited open sends the request and returns the server's file handle.
        return open(new SshFxpOpen2(fileName, flags, mask, (SftpFileAttributes2) attr));
    }

    private static String strings[];
    /**
     * These caches are static and shared by all instances; setupReader fills each one on first
     * use.
     */
    static Class attrsPacketClass;
    static Class namePacketClass;
    static Class statusPacketClass;

    /**
     * Converts the checked ClassNotFoundException into a NoClassDefFoundError that keeps its
     * message, so a missing packet class fails setupReader with an Error instead of a checked
     * exception.
     */
    static Class loadClass(String s) {
        try {
            return Class.forName(s);
        }
        catch (ClassNotFoundException classnotfoundexception) {
            throw new NoClassDefFoundError(classnotfoundexception.getMessage());
        }
    }

    // decodes the XOR-masked string table
    static {
        // The table has five entries: [0] and [4] are argument-check messages, and [1], [2] and
        // [3] are the class names for STATUS, ATTRS and NAME.
        String as[] = new String[5];
        char ac[] = "".toCharArray();
        for (int i = 0, j = ac.length; j > i; j = ac.length) {
            ac[i] = (char) (ac[i] ^ (new char[] {
                'n', '\n', '!', 'T', 'h'
            })[i % 5]);
            i++;
        }

        as[0] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int k = 0, l = ac.length; l > k; l = ac.length) {
            ac[k] = (char) (ac[k] ^ (new char[] {'n', '\n', '!', 'T', 'h'
            })[k % 5]);
            k++;
        }

        as[1] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0, j1 = ac.length; j1 > i1; j1 = ac.length) {
            ac[i1] = (char) (ac[i1] ^ (new char[] {'n', '\n', '!', 'T', 'h'
            })[i1 % 5]);
            i1++;
        }

        as[2] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int k1 = 0, l1 = ac.length; l1 > k1; l1 = ac.length) {
            ac[k1] = (char) (ac[k1] ^ (new char[] {'n', '\n', '!', 'T', 'h'
            })[k1 % 5]);
            k1++;
        }

        as[3] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i2 = 0, j2 = ac.length; j2 > i2; j2 = ac.length) {
            ac[i2] = (char) (ac[i2] ^ (new char[] {'n', '\n', '!', 'T', 'h'
            })[i2 % 5]);
            i2++;
        }

        as[4] = (new String(ac)).intern();
        strings = as;
    }
}
