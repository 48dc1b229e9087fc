/*
 * Models the SFTP SYMLINK request, type 0x14, which holds a link path and a target path. readFrom
 * reads a 32-bit request id and then the two strings. writeTo emits the superclass output and then
 * the same two strings in the same order. accept routes the packet to onSshFxpSymlink on a version
 * 3 dispatcher. toString joins three labels from a static table with the two paths.
 */
package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.Dispatchable;
import com.elrorio.inet.sftp.packets.PacketDispatcher;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpSymlink extends SftpPacket implements Dispatchable {
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    public static final int TYPE = 0x14;

    public static SftpPacket readFrom(InputStream is, String enc)
        throws IOException {
        long requestId = SshUint32.readLongFrom(is);

        // The first string on the wire becomes linkPath and the second becomes targetPath,
        // matching the write order in writeTo. Swapping either side would reverse the link and its
        // target.
        SshFxpSymlink sftpPacket = new SshFxpSymlink(SshString.readValue(is, enc), SshString.readValue(is, enc));

        // The request id is attached after construction because the constructor takes only the two
        // paths.
        sftpPacket.setId(requestId);
        return sftpPacket;
    }

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String linkPath;
    private final String targetPath;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public SshFxpSymlink(String linkPath, String targetPath) {
        super(TYPE);
        // Both paths must be non-null so that writeTo can encode them without checks.
        Preconditions.checkNotNull(linkPath);
        Preconditions.checkNotNull(targetPath);
        this.linkPath = linkPath;
        this.targetPath = targetPath;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getLinkPath() {
        return linkPath;
    }

    public String getTargetPath() {
        return targetPath;
    }

    public void writeTo(OutputStream os, String enc)
        throws IOException {
        super.writeTo(os, enc);
        SshString.writeValue(linkPath, enc, os);
        // targetPath is written after linkPath, the order that readFrom expects.
        SshString.writeValue(targetPath, enc, os);
    }

    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException {
        Preconditions.checkNotNull(dispatcher);
        // The cast requires a PacketDispatcher3, and any other dispatcher type throws
        // ClassCastException.
        return ( (PacketDispatcher3) dispatcher).onSshFxpSymlink(this);
    }

    public String toString() {

        boolean b = SshFxpStatus2.flag;
        StringBuffer sb = new StringBuffer();
        // The labels are used in the order 1, 0, 2, not in table order. strings[0] precedes
        // linkPath and strings[2] precedes targetPath.
        sb.append(strings[1]);
        sb.append(strings[0]).append(linkPath);
        sb.append(strings[2]).append(targetPath);
        String s = sb.toString();
        if (Preconditions.flag)
            SshFxpStatus2.flag = !b;
        return s;
    }

    private static String strings[];

    // decodes the XOR-masked string table
    static {
        // Three labels are built with the same five-character key, one character at a time, using
        // the key entry at index mod 5.
        String as[] = new String[3];
        char ac[] = "".toCharArray();
        for (int i = 0, j = ac.length; j > i; j = ac.length) {
            ac[i] = (char) (ac[i] ^ (new char[] {'o', ',', '\021', '\027', 'x'
            })[i % 5]);
            i++;
        }

        as[0] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int k = 0, l = ac.length; l > k; l = ac.length) {
            ac[k] = (char) (ac[k] ^ (new char[] {'o', ',', '\021', '\027', 'x'
            })[k % 5]);
            k++;
        }

        as[1] = (new String(ac)).intern();
        ac = "".toCharArray();
        for (int i1 = 0, j1 = ac.length; j1 > i1; j1 = ac.length) {
            ac[i1] = (char) (ac[i1] ^ (new char[] {'o', ',', '\021', '\027', 'x'
            })[i1 % 5]);
            i1++;
        }

        as[2] = (new String(ac)).intern();
        strings = as;
    }
}
