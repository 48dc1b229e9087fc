/*
 * Wraps a file attributes block in a packet of type 105. readFrom rebuilds one from a stream by
 * reading a 32-bit id and then an attributes block. writeTo emits the SftpPacket header followed
 * by the same attributes block, so the two methods mirror each other.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpAttrs extends SftpPacket
{
    public static final int TYPE = 105;

    private final SftpFileAttributes attrs;

    /**
     * Reads from the id field onward; the type byte is not consumed here. The id is read as a long
     * so that an unsigned 32-bit value above Integer.MAX_VALUE stays positive. It is set after
     * construction because the public constructor takes no id.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        SshFxpAttrs sshfxpattrs = new SshFxpAttrs(SftpFileAttributes.readFrom(in, encoding));
        sshfxpattrs.setId(id);
        return sshfxpattrs;
    }

    public SshFxpAttrs(SftpFileAttributes attributes)
    {
        super(TYPE);
        Preconditions.checkNotNull(attributes);
        attrs = attributes;
    }

    public SftpFileAttributes getAttrs()
    {
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException
    {
        super.writeTo(out, encoding);
        // The attributes follow the header, matching the order readFrom expects.
        attrs.writeTo(out, encoding);
    }

    public String toString()
    {
        return (label + attrs);
    }

    private static String label;

    // decodes the toString label
    static 
    {
        char chars[] = "".toCharArray();
        int i = chars.length;
        for(int j = 0; i > j; j++)
            chars[j] = (char)(chars[j] ^ "\177)\nSH"
                .charAt(j % 5));

        String s = (String)(new String(chars)).intern();
        int k = i;
        label = s;
    }
}
