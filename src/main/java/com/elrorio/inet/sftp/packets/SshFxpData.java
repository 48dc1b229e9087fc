/*
 * Holds a block of bytes in a packet of type 103. Every constructor copies the given bytes into a
 * new array owned by the packet. readFrom reads a uint32 id and a length-prefixed byte string, and
 * writeTo writes the header and then the array as such a string.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.inet.ssh.types.SshUint32;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class SshFxpData extends SftpPacket
{
    public static final int TYPE = 103;

    private final byte data[];

    public static SftpPacket readFrom(InputStream in, String encoding) throws IOException
    {
        long id = SshUint32.readLongFrom(in);
        return new SshFxpData(id, SshString.readValue(in));
    }

    private SshFxpData(long id, byte bytes[])
    {
        this(bytes);
        setId(id);
    }

    public SshFxpData(byte bytes[])
    {
        // Passing null throws NullPointerException at bytes.length.
        this(bytes, 0, bytes.length);
    }

    public SshFxpData(byte bytes[], int offset, int length)
    {
        super(TYPE);
        // Copies only bytes[offset .. offset+length-1]; for example, offset 4 and length 3 on a
        // 10-byte buffer keep bytes 4, 5 and 6. A negative length, or a range past the end of
        // bytes, throws before the field is set.
        data = new byte[length];
        System.arraycopy(bytes, offset, data, 0, data.length);
    }

    public byte[] getData()
    {
        // Returns the internal array itself, so changes made through it alter what writeTo sends.
        return data;
    }

    public void writeTo(OutputStream out, String encoding) throws IOException
    {
        super.writeTo(out, encoding);
        SshString.writeValue(data, out);
    }

    public String toString()
    {
        return label;
    }

    private static String label;

    // decodes the toString label
    static 
    {
        char chars[] = "".toCharArray();
        int i = chars.length;
        for(int j = 0; i > j; j++)
            chars[j] = (char)(chars[j] ^ ">/C\0338"
                .charAt(j % 5));

        String s = (String)(new String(chars)).intern();
        int k = i;
        label = s;
    }
}
