package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.Preconditions;

import java.io.IOException;

/**
 * A transfer that runs scp on the server over an exec channel of an SSH connection and exchanges SCP messages
 * with it.
 */
public abstract class AbstractRequest {

    protected static final Message STATUS_OK = new OkMessage();

    public static final int DEFAULT_BUFFER_SIZE = 8192;

    protected final MessageFactory messageFactory;
    protected int bufferSize = DEFAULT_BUFFER_SIZE;
    protected TransferListener listener;
    protected String remoteName;
    protected String remotePath;
    protected boolean preserveTime;

    protected AbstractRequest(MessageFactory messageFactory) {
        Preconditions.checkNotNull(messageFactory);
        this.messageFactory = messageFactory;
    }

    public void setBufferSize(int bufferSize) {
        Preconditions.checkGreater(bufferSize, 0, null);
        this.bufferSize = bufferSize;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    /**
     * The path on the server: the file or directory to download, or the directory to upload into. It also
     * names the file downloaded and the directory uploaded, by its last part, until setRemoteName.
     */
    public void setRemotePath(String remotePath) {
        Preconditions.checkNotEmpty(remotePath);
        this.remotePath = remotePath;
        this.remoteName = remotePath.substring(remotePath.lastIndexOf('/') + 1);
    }

    public void setRemoteName(String remoteName) {
        Preconditions.checkNotEmpty(remoteName);
        this.remoteName = remoteName;
    }

    /** Whether the modification times of files and directories go with them. */
    public void setPreserveTime(boolean preserveTime) {
        this.preserveTime = preserveTime;
    }

    public boolean isValid() {
        return remotePath != null;
    }

    /** The command line that runs scp as the source of remotePath. */
    protected String getCommandLine(String commandName) {
        return commandName + (preserveTime ? " -p" : "") + " -r -f " + remotePath;
    }

    /** With preserveTime, sends the time of the file or directory that follows. */
    protected void sendFileTime(long time, ClientSession session) throws IOException {
        if (preserveTime) {
            session.assertStatusOk(session.sendRequest(new TimeMessage(time, time)));
        }
    }

    public abstract void execute(SshConnection sshConnection) throws IOException;
}
