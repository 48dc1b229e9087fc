/*
 * Carries an opaque byte handle in a packet of type 102. readFrom reads a uint32 id and a
 * length-prefixed byte string, and writeTo sends the header followed by the same string. Unlike
 * SshFxpClose, SshFxpFstat and SshFxpFsetstat, it does not implement Dispatchable, so it has no
 * accept method.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpHandle extends SftpPacket
{
    public static final int TYPE = 102;

    private final byte handle[];

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpHandle(id, SshString.readValue(in));
    }

    /**
     * Private path that lets readFrom attach the id read from the stream; the public constructor
     * leaves the id to the caller.
     */
    private SshFxpHandle(long id, byte bytes[])
    {
        this(bytes);
        setId(id);
    }

    public SshFxpHandle(byte bytes[])
    {
        super(TYPE);
        Preconditions.checkNotNull(bytes);
        // The array is shared with the caller, not copied.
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

    public String toString()
    {
        // Unlike SshFxpClose and SshFxpFstat, this starts with labels[0] and then appends
        // labels[1].
        StringBuffer text = new StringBuffer(labels[0]);
        text.append(labels[1]);
        // Each byte is shown as a signed decimal with one space between neighbours, so {1, 2, 3}
        // gives "1 2 3". If SftpFileAttributes.controlFlag is set, the loop stops after the first
        // byte.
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
            chars[j] = (char)(chars[j] ^ "\034\027w\036_"
                .charAt(j % 5));

        String s = (String)(new String(chars)).intern();
        int k = i;
        strings[0] = s;
        chars = "".toCharArray();
        i = chars.length;
        for(int l = 0; i > l; l++)
            chars[l] = (char)(chars[l] ^ "\034\027w\036_"
                .charAt(l % 5));

        String s1 = (String)(new String(chars)).intern();
        int i1 = i;
        strings[1] = s1;
        labels = strings;
    }
}
