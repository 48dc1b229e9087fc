/*
 * Carries a text path in a packet of type 7. readFrom reads a uint32 id and a string decoded with
 * the given encoding. writeTo encodes the path with that same encoding after the header. accept
 * passes the packet to PacketDispatcher.onSshFxpLstat and returns its result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpLstat extends SftpPacket
    implements Dispatchable
{
    public static final int TYPE = 7;

    private final String path;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        // The encoding must match the one the sender used in writeTo, or the decoded path text
        // will differ from what was sent.
        SftpPacket packet = new SshFxpLstat(SshString.readValue(in, encoding));
        packet.setId(id);
        return packet;
    }

    public SshFxpLstat(String path)
    {
        super(TYPE);
        // Only null is checked; an empty path passes.
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException
    {
        super.writeTo(out, encoding);
        SshString.writeValue(path, encoding, out);
    }

    public SftpPacket accept(PacketDispatcher visitor) throws IOException
    {
        Preconditions.checkNotNull(visitor);
        return visitor.onSshFxpLstat(this);
    }

    public String toString()
    {
        return (label + path);
    }

    private static String label;

    // decodes the toString label
    static 
    {
        char chars[] = "".toCharArray();
        int i = chars.length;
        for(int j = 0; i > j; j++)
            chars[j] = (char)(chars[j] ^ "V\016,1s"
                .charAt(j % 5));

        String s = (String)(new String(chars)).intern();
        int k = i;
        label = s;
    }
}
