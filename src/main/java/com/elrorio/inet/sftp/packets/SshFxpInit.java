/*
 * Carries a version number in a packet of type 1 that has no id. readFrom reads only a uint32
 * version, and writeTo writes the type byte and the version itself instead of calling
 * SftpPacket.writeTo. accept sends the packet to PacketDispatcher.onSshFxpInit and returns that
 * result.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshByte;
import com.elrorio.inet.ssh.types.SshUint32;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpInit extends SftpPacket
    implements Dispatchable
{
    public static final int TYPE = 1;

    private final int version;

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
    {
        // The version is read as an int, so a wire value above Integer.MAX_VALUE becomes negative.
        // No id is read or set.
        return new SshFxpInit(SshUint32.readIntFrom(in));
    }

    public SshFxpInit(int version)
    {
        super(TYPE);
        this.version = version;
    }

    public int getVersion()
    {
        return version;
    }

    /**
     * Skips the superclass header so that no id field reaches the stream, keeping the layout of
     * type byte then version that readFrom expects.
     */
    public void writeTo(OutputStream out, String encoding) throws IOException
    {
        Preconditions.checkNotNull(out);
        SshByte.writeIntTo(type, out);
        SshUint32.writeIntTo(version, out);
    }

    public SftpPacket accept(PacketDispatcher visitor) throws IOException
    {
        Preconditions.checkNotNull(visitor);
        return visitor.onSshFxpInit(this);
    }

    public String toString()
    {
        return (label + version);
    }

    private static String label;

    // decodes the toString label
    static 
    {
        char chars[] = "".toCharArray();
        int i = chars.length;
        for(int j = 0; i > j; j++)
            chars[j] = (char)(chars[j] ^ "V)&Ln"
                .charAt(j % 5));

        String s = (String)(new String(chars)).intern();
        int k = i;
        label = s;
    }
}
