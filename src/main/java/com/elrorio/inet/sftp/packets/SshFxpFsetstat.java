/*
 * Pairs a handle with an attributes block in a packet of type 10. The body is a uint32 id, a
 * length-prefixed handle and an attributes block; readFrom reads these in that order, and writeTo
 * writes them in the same order after the header. accept hands the packet to
 * PacketDispatcher.onSshFxpFsetstat and returns that handler's result. Neither the handle array
 * nor the attributes object is copied.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpFsetstat extends SftpPacket
    implements Dispatchable
{
    public static final int TYPE = 10;

    private final byte handle[];

    private final SftpFileAttributes attrs;

    /**
     * The handle must be read before the attributes because that is the order writeTo emits them;
     * swapping the order on either side would misparse the stream.
     */
    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        byte bytes[] = SshString.readValue(in);
        SftpFileAttributes attributes = SftpFileAttributes.readFrom(in, encoding);
        SshFxpFsetstat sshfxpfsetstat = new SshFxpFsetstat(bytes, attributes);
        // Set after construction because the public constructor has no id parameter.
        sshfxpfsetstat.setId(id);
        return sshfxpfsetstat;
    }

    /**
     * Both arguments are checked for null, so the packet holds a handle and attributes by the time
     * writeTo or toString runs.
     */
    public SshFxpFsetstat(byte bytes[], SftpFileAttributes attributes)
    {
        super(TYPE);
        Preconditions.checkNotNull(bytes);
        Preconditions.checkNotNull(attributes);
        handle = bytes;
        attrs = attributes;
    }

    public byte[] getHandle()
    {
        return handle;
    }

    public SftpFileAttributes getAttrs()
    {
        return attrs;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException
    {
        super.writeTo(out, encoding);
        SshString.writeValue(handle, out);
        attrs.writeTo(out, encoding);
    }

    public SftpPacket accept(PacketDispatcher visitor) throws IOException
    {
        Preconditions.checkNotNull(visitor);
        return visitor.onSshFxpFsetstat(this);
    }

    public String toString()
    {
        StringBuffer text = new StringBuffer();
        text.append(labels[2]);
        text.append(labels[0]);
        // Lists the handle bytes as space-separated signed decimals, so {3, -128} becomes "3
        // -128". When SftpFileAttributes.controlFlag is set, the method returns right after the
        // first byte, which leaves out the attributes label and value.
        for(int i = 0; i < handle.length; i++)
        {
            text.append(handle[i]);
            if(SftpFileAttributes.controlFlag)
                return text.toString();
            if(!SftpFileAttributes.controlFlag && i < handle.length - 1)
                text.append(' ');
        }

        // Reached when the loop finishes without returning, which includes the case of an empty
        // handle.
        text.append(labels[1]).append(attrs);
        return text.toString();
    }

    private static String labels[];

    // decodes the toString labels
    static 
    {
        String strings[] = new String[3];
        char chars[] = "".toCharArray();
        int i = chars.length;
        for(int j = 0; i > j; j++)
            chars[j] = (char)(chars[j] ^ ":\t&\026\002"
                .charAt(j % 5));

        String s = (String)(new String(chars)).intern();
        int k = i;
        strings[0] = s;
        chars = "".toCharArray();
        i = chars.length;
        for(int l = 0; i > l; l++)
            chars[l] = (char)(chars[l] ^ ":\t&\026\002"
                .charAt(l % 5));

        String s1 = (String)(new String(chars)).intern();
        int i1 = i;
        strings[1] = s1;
        chars = "".toCharArray();
        i = chars.length;
        for(int j1 = 0; i > j1; j1++)
            chars[j1] = (char)(chars[j1] ^ ":\t&\026\002"
                .charAt(j1 % 5));

        String s2 = (String)(new String(chars)).intern();
        int k1 = i;
        strings[2] = s2;
        labels = strings;
    }
}
