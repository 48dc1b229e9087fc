package com.elrorio.inet.sftp.v2.packets;

import com.elrorio.inet.sftp.SftpPacket;
import com.elrorio.inet.sftp.packets.PacketDispatcher;

import java.io.IOException;

/**
 * Answers the request packets of SFTP version 2, which adds rename.
 */
public interface PacketDispatcher2 extends PacketDispatcher {

    SftpPacket onSshFxpRename(SshFxpRename packet) throws IOException;
}
