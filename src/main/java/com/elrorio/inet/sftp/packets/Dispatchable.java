package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.sftp.SftpPacket;

import java.io.IOException;

/**
 * A request packet that a {@link PacketDispatcher} answers.
 */
public interface Dispatchable {

    /** Hands this packet to the dispatcher's method for its type and returns the reply. */
    SftpPacket accept(PacketDispatcher dispatcher) throws IOException;
}
