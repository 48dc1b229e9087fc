/*
 * Models the SFTP READLINK request, type 0x13, which carries one path. readFrom builds it from a
 * stream by reading a 32-bit request id and then the path string. writeTo emits the superclass
 * output and then the path. accept hands the packet to a version 3 dispatcher through
 * onSshFxpReadlink.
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

public class SshFxpReadlink extends SftpPacket implements Dispatchable {
    //~ Static fields/initializers -------------------------------------------------------------------------------------

    public static final int TYPE = 0x13;

    public static SftpPacket readFrom(InputStream is, String enc)
        throws IOException {
        // The uint32 id is read as a long so that values above Integer.MAX_VALUE, such as
        // 4294967295, stay positive.
        long requestId = SshUint32.readLongFrom(is);

        SshFxpReadlink sftpPacket = new SshFxpReadlink(SshString.readValue(is, enc));

        // The constructor takes only the path, so the id read above is attached afterwards.
        sftpPacket.setId(requestId);
        return sftpPacket;
    }

    //~ Instance fields ------------------------------------------------------------------------------------------------

    private final String path;

    //~ Constructors ---------------------------------------------------------------------------------------------------

    public SshFxpReadlink(String path) {
        super(TYPE);
        // A null path is rejected here, so getPath, writeTo and toString never see null.
        Preconditions.checkNotNull(path);
        this.path = path;
    }

    //~ Methods --------------------------------------------------------------------------------------------------------

    public String getPath() {
        return path;
    }

    public void writeTo(OutputStream os, String enc)
        throws IOException {
        super.writeTo(os, enc);
        // The path follows whatever the superclass writes, using the same encoding that readFrom
        // is given.
        SshString.writeValue(path, enc, os);
    }

    public SftpPacket accept(PacketDispatcher dispatcher)
        throws IOException {
        Preconditions.checkNotNull(dispatcher);
        // The dispatcher must be a PacketDispatcher3; any other PacketDispatcher makes this cast
        // throw ClassCastException.
        return ( (PacketDispatcher3) dispatcher).onSshFxpReadlink(this);
    }

    public String toString() {
        return label + path;
    }

    private static String label = "".intern();
}
