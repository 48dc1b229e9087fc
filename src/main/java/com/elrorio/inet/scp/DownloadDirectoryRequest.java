/*
 * Downloads a remote directory tree into an existing local directory over an SSH connection,
 * passing each incoming protocol message to a handler. The request is configured through setters
 * and checked by isValid, then run by execute. execute builds a ClientSession rooted at the local
 * directory and loops until no more messages arrive. Handlers from the handler factory do the
 * per-message work against that shared session.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.handlers.MessageHandler;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.IOException;

public final class DownloadDirectoryRequest extends AbstractRequest {

    private static final String commandName = "";

    private HandlerFactory handlersFactory;
    private File localDir;

    public DownloadDirectoryRequest(MessageFactory messageFactory, HandlerFactory handlersFactory) {
        super(messageFactory);
        Preconditions.checkNotNull(handlersFactory);
        this.handlersFactory = handlersFactory;
    }

    public HandlerFactory getHandlersFactory() {
        return handlersFactory;
    }

    public File getLocalDir() {
        return localDir;
    }

    public void setLocalDir(File localDir) {
        // Rejects null, missing or non-directory paths, so execute never starts a session with an
        // unusable root.
        Preconditions.checkArgument((localDir != null) && localDir.exists() && localDir.isDirectory(), "");
        this.localDir = localDir;
    }

    public boolean isValid() {
        return super.isValid() && localDir != null;
    }

    public void execute(SshConnection sshConnection) throws IOException {
        Preconditions.checkState(isValid(), "");

        ClientSession session = new ClientSession(sshConnection, getCommandLine(commandName), messageFactory);
        // Current and root directory both start at the chosen local directory.
        session.setCurrentDir(localDir);
        session.setRootDir(localDir);
        session.setDownloadingBufferSize(bufferSize);
        session.setListener(listener);

        try {
            // The initial OK tells the remote side to start sending.
            session.sendMessage(STATUS_OK);
            while (true) {
                Message message = session.receiveMessage();
                // A null message ends the loop as the normal end of the transfer.
                if (null == message) {
                    break;
                }
                MessageHandler handler = handlersFactory.getHandler(message);
                // Messages with no handler are skipped rather than treated as errors.
                if (null != handler) {
                    handler.handleMessage(message, session);
                }
            }
        } catch (Throwable e) {
            // Closes the session on any failure before rethrowing; the success path closes it
            // after the loop instead.
            session.close();
            throw e;
        }
        session.close();
    }
}
