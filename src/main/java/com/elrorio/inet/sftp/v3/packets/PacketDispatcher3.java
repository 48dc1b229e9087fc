package com.elrorio.inet.sftp.v3.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.v2.packets.PacketDispatcher2;

import java.io.IOException;

/**
 * Answers the request packets of SFTP version 3, which adds symbolic links.
 */
public interface PacketDispatcher3 extends PacketDispatcher2 {

    SftpPacket onSshFxpReadlink(SshFxpReadlink packet) throws IOException;

    SftpPacket onSshFxpSymlink(SshFxpSymlink packet) throws IOException;
}
