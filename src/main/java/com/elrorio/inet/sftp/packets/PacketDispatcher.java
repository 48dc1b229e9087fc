/*
 * Visitor side of request handling: each request packet's accept method calls the one method here
 * that matches its class, and the packet returned is the reply to send back. A server implements
 * every method, one for each request type. The versioned sub-interfaces add methods for requests
 * that later protocol versions bring.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * Answers the request packets of SFTP, one method a request type.
 */
public interface PacketDispatcher {

    SftpPacket onSshFxpInit(SshFxpInit packet) throws IOException;

    SftpPacket onSshFxpOpen(SshFxpOpen packet) throws IOException;

    SftpPacket onSshFxpClose(SshFxpClose packet) throws IOException;

    SftpPacket onSshFxpRead(SshFxpRead packet) throws IOException;

    SftpPacket onSshFxpWrite(SshFxpWrite packet) throws IOException;

    SftpPacket onSshFxpLstat(SshFxpLstat packet) throws IOException;

    SftpPacket onSshFxpFstat(SshFxpFstat packet) throws IOException;

    SftpPacket onSshFxpSetstat(SshFxpSetstat packet) throws IOException;

    SftpPacket onSshFxpFsetstat(SshFxpFsetstat packet) throws IOException;

    SftpPacket onSshFxpOpendir(SshFxpOpendir packet) throws IOException;

    SftpPacket onSshFxpReaddir(SshFxpReaddir packet) throws IOException;

    SftpPacket onSshFxpRemove(SshFxpRemove packet) throws IOException;

    SftpPacket onSshFxpMkdir(SshFxpMkdir packet) throws IOException;

    SftpPacket onSshFxpRmdir(SshFxpRmdir packet) throws IOException;

    SftpPacket onSshFxpRealpath(SshFxpRealpath packet) throws IOException;

    SftpPacket onSshFxpStat(SshFxpStat packet) throws IOException;
}
