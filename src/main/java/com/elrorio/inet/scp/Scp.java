package com.elrorio.inet.scp;

import com.elrorio.inet.scp.events.ScpEventListener;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Runs SCP requests and tells its listeners of their transfers as Scp events.
 */
public class Scp {

    private final List listeners = new ArrayList();
    private final TransferListener dispatcher = new Scp$EventDispatcher(this);

    public void addScpEventListener(ScpEventListener listener) {
        Preconditions.checkNotNull(listener);
        listeners.add(listener);
    }

    public void removeScpEventListener(ScpEventListener listener) {
        listeners.remove(listener);
    }

    static List getListeners(Scp scp) {
        return scp.listeners;
    }

    /** Executes the request over the connection, its transfers reported to the listeners. */
    public void execute(AbstractRequest request, SshConnection sshConnection) throws IOException {
        request.setListener(dispatcher);
        request.execute(sshConnection);
    }
}
