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

    public static SftpPacket readFrom(InputStream inputstream, String s) throws IOException
    {
        long id = SshUint32.readLongFrom(inputstream);
        SftpPacket sftppacket = new SshFxpLstat(SshString.readValue(inputstream, s));
        sftppacket.setId(id);
        return sftppacket;
    }

    public SshFxpLstat(String path)
    {
        super(TYPE);
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    public String getPath()
    {
        return path;
    }

    public void writeTo(OutputStream outputstream, String s) throws IOException
    {
        super.writeTo(outputstream, s);
        SshString.writeValue(path, s, outputstream);
    }

    public SftpPacket accept(PacketDispatcher packetdispatcher) throws IOException
    {
        Preconditions.checkNotNull(packetdispatcher);
        return packetdispatcher.onSshFxpLstat(this);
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
