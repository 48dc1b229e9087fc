package com.elrorio.inet.ssh.transport;

import com.elrorio.inet.ssh.transport.messages.SshMsgServiceAccept;
import com.elrorio.util.LogLevel;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import static org.junit.jupiter.api.Assertions.*;

class TransportTest {

    static TransportClient transport(InputStream in, OutputStream out) throws IOException {
        TransportClient transport = new TransportClient(in, out, new SshLogger(LogLevel.OFF, System.out));
        byte[] key = new byte[32];
        transport.setOutgoingKeys(key, key, key);
        transport.setIncomingKeys(key, key, key);
        return transport;
    }

    @Test
    void packetWithWrongMacIsRejected() throws IOException {
        ByteArrayOutputStream wire = new ByteArrayOutputStream();
        transport(new ByteArrayInputStream(new byte[0]), wire).writeMessage(new SshMsgServiceAccept("ssh-userauth"));
        byte[] packet = wire.toByteArray();
        assertEquals("ssh-userauth", ((SshMsgServiceAccept) transport(new ByteArrayInputStream(packet), wire)
                .readMessage()).getServiceName());
        packet[packet.length - 1] ^= 1;
        IOException e = assertThrows(IOException.class,
                () -> transport(new ByteArrayInputStream(packet), wire).readMessage());
        assertEquals("MAC", e.getMessage());
    }
}
