/*
 * Carries only a handle, in a packet of type 8. readFrom reads a uint32 id and a length-prefixed
 * handle, builds the packet through the public constructor and then sets the id. writeTo writes
 * the header and then the handle as a byte string. accept passes the packet to
 * PacketDispatcher.onSshFxpFstat and returns its result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFstat extends SftpPacket
    implements Dispatchable
{
    public static final int TYPE = 8;

    private final byte handle[];

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        // The id is applied after construction because the constructor accepts only the handle.
        SftpPacket packet = new SshFxpFstat(SshString.readValue(in));
        packet.setId(id);
        return packet;
    }

    /**
     * Stores the caller's array without copying it.
     */
    public SshFxpFstat(byte bytes[])
    {
        super(TYPE);
        Preconditions.checkNotNull(bytes);
        handle = bytes;
    }

    public byte[] getHandle()
    {
        return handle;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException
    {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
    }

    public SftpPacket accept(PacketDispatcher visitor) throws IOException
    {
        Preconditions.checkNotNull(visitor);
        return visitor.onSshFxpFstat(this);
    }

    public String toString()
    {
        // labels[1] goes first and labels[0] second.
        StringBuffer text = new StringBuffer(labels[1]);
        text.append(labels[0]);
        // Writes the handle bytes as signed decimals separated by spaces, so {0, 16, -5} appears
        // as "0 16 -5". With SftpFileAttributes.controlFlag set, only the first byte is written.
        // An empty handle leaves only the two labels.
        for(int i = 0; i < handle.length; i++)
        {
            text.append(handle[i]);
            if(SftpFileAttributes.controlFlag)
                break;
            if(!SftpFileAttributes.controlFlag && i < handle.length - 1)
                text.append(' ');
        }

        return text.toString();
    }

    private static String labels[];

    // decodes the toString labels
    static 
    {
        String strings[] = new String[2];
        char chars[] = "".toCharArray();
        int i = chars.length;
        for(int j = 0; i > j; j++)
            chars[j] = (char)(chars[j] ^ "DnrkJ"
                .charAt(j % 5));

        String s = (String)(new String(chars)).intern();
        int k = i;
        strings[0] = s;
        chars = "".toCharArray();
        i = chars.length;
        for(int l = 0; i > l; l++)
            chars[l] = (char)(chars[l] ^ "DnrkJ"
                .charAt(l % 5));

        String s1 = (String)(new String(chars)).intern();
        int i1 = i;
        strings[1] = s1;
        labels = strings;
    }
}
