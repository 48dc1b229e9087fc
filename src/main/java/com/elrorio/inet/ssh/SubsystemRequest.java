/*
 * Wraps a SessionRequest and adds a subsystem start to it. Executing first runs the wrapped
 * request to open the session channel, then asks that channel to start the named subsystem. Window
 * size, packet size and the channel itself are all read from the wrapped request, so this class
 * keeps no channel of its own.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public final class SubsystemRequest implements ChannelRequest {

    private SessionRequest sessionRequest;
    private String subsystem;
    private boolean wantReply;

    public SubsystemRequest(SessionRequest sessionRequest, String subsystem, boolean wantReply) {
        Preconditions.checkNotNull(sessionRequest);
        this.sessionRequest = sessionRequest;
        Preconditions.checkNotEmpty(subsystem);
        this.subsystem = subsystem;
        this.wantReply = wantReply;
    }

    public long getWindowSize() {
        return sessionRequest.getWindowSize();
    }

    public int getPacketSize() {
        return sessionRequest.getPacketSize();
    }

    public String getSubsystem() {
        return subsystem;
    }

    public synchronized void execute(ConnectionClient connectionSession) throws IOException, ConnectionException {
        sessionRequest.execute(connectionSession);
        // The cast assumes the wrapped request leaves a SessionClient as its channel. Any other
        // Channel type throws ClassCastException here, after the session has already been opened.
        SessionClient session = (SessionClient) getChannel();
        session.startSubsystem(subsystem, wantReply);
    }

    public Channel getChannel() {
        return sessionRequest.getChannel();
    }

}
