/*
 * Opens a plain SSH session channel on a connection, using the window and packet sizes held by the
 * SessionRequest base class.
 */
package com.elrorio.inet.ssh;

import com.elrorio.inet.ssh.connection.ConnectionClient;
import com.elrorio.inet.ssh.connection.ConnectionException;
import com.elrorio.util.Preconditions;

import java.io.IOException;

public final class StraightSessionRequest extends SessionRequest {

    public StraightSessionRequest(long windowSize, int packetSize) {
        super(windowSize, packetSize);
    }

    public StraightSessionRequest() {
    }

    public synchronized void execute(ConnectionClient connectionSession) throws IOException, ConnectionException {
        Preconditions.checkNotNull(connectionSession);
        // The new channel goes into the inherited channel field, so a second execute call replaces
        // the channel from the first.
        channel = connectionSession.openSession(windowSize, packetSize);
    }

}
