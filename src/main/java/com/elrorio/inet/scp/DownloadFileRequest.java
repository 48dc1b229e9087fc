/*
 * Downloads a single remote file into a caller-supplied OutputStream over SSH through a fixed
 * exchange of acknowledgements. execute sends an initial OK and, when preserveTime is set, first
 * expects a time message, whose modification time it keeps for getFileModificationTime. It then
 * expects a file message giving how many bytes to copy. Any other message, or none, at either
 * point raises an IOException, and the session is closed in every case.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.OutputStream;

public final class DownloadFileRequest extends AbstractRequest {

    private static final String commandName = "";

    private OutputStream output;
    /**
     * Set only when preserveTime is on and a time message arrived; otherwise it keeps its default
     * of 0.
     */
    private long fileModificationTime;

    public DownloadFileRequest(MessageFactory messageFactory) {
        super(messageFactory);
    }

    public OutputStream getOutput() {
        return output;
    }

    public void setOutput(OutputStream output) {
        Preconditions.checkNotNull(output);
        this.output = output;
    }

    public long getFileModificationTime() {
        return fileModificationTime;
    }

    public boolean isValid() {
        return super.isValid() && output != null;
    }

    public void execute(SshConnection sshConnection) throws IOException {
        Preconditions.checkState(isValid(), "");

        ClientSession session = new ClientSession(sshConnection, getCommandLine(commandName), messageFactory);
        session.setFilename(remoteName);
        session.setDownloadingBufferSize(bufferSize);
        session.setListener(listener);

        try {
            session.sendMessage(STATUS_OK);
            Message message = session.receiveMessage();
            // With preserveTime the time message is required first; if it is absent the download
            // fails rather than skipping ahead.
            if (preserveTime) {
                // Exact class equality is used, so a subclass of TimeMessage would not match.
                if ((message != null) && TimeMessage.class.equals(message.getClass())) {
                    fileModificationTime = ((TimeMessage) message).getModificationTime();
                    session.sendMessage(STATUS_OK);
                    message = session.receiveMessage();
                } else {
                    throw new IOException("");
                }
            }
            if ((message != null) && FileMessage.class.equals(message.getClass())) {
                session.sendMessage(STATUS_OK);
                // Copies exactly the length announced by the file message into output, then
                // requires the sender's OK and acknowledges it.
                session.download(output, ((FileMessage) message).getLength());
                session.assertStatusOk(session.receiveMessage());
                session.sendMessage(STATUS_OK);
            } else {
                throw new IOException("");
            }
        } finally {
            session.close();
        }
    }
}
