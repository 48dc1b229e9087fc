package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.channels.Channel;

import java.io.IOException;

/**
 * A request that opens a channel over a connection; the channel is there once it has been executed.
 */
public interface ChannelRequest {

    long getWindowSize();

    int getPacketSize();

    void execute(ConnectionClient connectionSession) throws IOException, ConnectionException;

    Channel getChannel();
}
