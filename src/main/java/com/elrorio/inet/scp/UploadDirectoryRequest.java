/*
 * Uploads a set of local files and directories over SSH, wrapping them in one top-level remote
 * directory named by remoteName. execute waits for the remote side's initial OK, then, if there
 * are any files, sends a time taken from the first one. It opens the top directory, uploads every
 * entry and closes it again. uploadEntry, uploadDirectory and uploadFileContent recurse
 * depth-first, and each request must get an OK reply. Every directory message is matched by a cdup
 * message, so the remote side returns to the parent.
 */
package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.CdupMessage;
import com.elrorio.inet.scp.messages.DirectoryMessage;
import com.elrorio.inet.scp.messages.FileMessage;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Preconditions;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class UploadDirectoryRequest extends AbstractRequest {

    private static final String commandName = "";

    private File[] files;

    public UploadDirectoryRequest(MessageFactory messageFactory) {
        super(messageFactory);
    }

    public File[] getFiles() {
        // Returns a copy; setFiles also stores a copy, so later changes to either array do not
        // affect the request.
        return files.clone();
    }

    public void setFiles(File[] files) {
        Preconditions.checkNotNull(files);
        this.files = files.clone();
    }

    public boolean isValid() {
        return super.isValid() && files != null;
    }

    public void execute(SshConnection sshConnection) throws IOException {
        Preconditions.checkState(isValid(), "");

        ClientSession session = new ClientSession(sshConnection, getCommandLine(commandName), messageFactory);
        session.setUploadingBufferSize(bufferSize);
        session.setListener(listener);
        try {
            // Unlike the downloads, the client waits for the remote side's OK before sending
            // anything.
            session.assertStatusOk(session.receiveMessage());

            if (files.length > 0) {
                // With no files no time message precedes the top directory.
                sendFileTime(files[0].lastModified(), session);
            }

            session.assertStatusOk(
                    session.sendRequest(
                            new DirectoryMessage(remoteName)));

            for (int i = 0; i < files.length; i++) {
                uploadEntry(files[i], session);
            }

            session.assertStatusOk(
                    session.sendRequest(
                            new CdupMessage()));
        } finally {
            session.close();
        }
    }

    /**
     * Overrides the base command line: commandName comes first, then text chosen by preserveTime,
     * then remotePath.
     */
    protected String getCommandLine(String commandName) {
        StringBuffer fullCommandLine = new StringBuffer();
        fullCommandLine
                .append(commandName)
                .append(preserveTime ? "" : "")
                .append("")
                .append(remotePath)
                .append(
                        "");
        return fullCommandLine.toString();
    }

    private void uploadEntry(File file, ClientSession session) throws IOException {
        // The entry's time goes out before whichever directory or file message follows.
        sendFileTime(file.lastModified(), session);
        if (file.isDirectory()) {
            uploadDirectory(file, session);
            return;
        }
        uploadFileContent(file, session);
    }

    private void uploadDirectory(File dir, ClientSession session) throws IOException {
        session.assertStatusOk(
                session.sendRequest(
                        new DirectoryMessage(dir.getName())));

        // File.listFiles returns null on an I/O error or for a non-directory, which is turned into
        // an IOException that stops the upload.
        File[] files = dir.listFiles();
        if (files == null) {
            throw new IOException("Cannot list " + dir);
        }
        for (int i = 0; i < files.length; i++) {
            uploadEntry(files[i], session);
        }

        // The cdup closes the directory opened above, so the remote side returns to the parent
        // before the next sibling.
        session.assertStatusOk(
                session.sendRequest(
                        new CdupMessage()));
    }

    private void uploadFileContent(File file, ClientSession session) throws IOException {
        session.assertStatusOk(
                session.sendRequest(
                        new FileMessage(file.getName(), file.length())));
        InputStream input = new FileInputStream(file);
        session.setFilename(file.getName());
        try {
            // Sends file.length() bytes, then sends the client's OK and requires an OK back.
            session.upload(input, file.length());
            session.assertStatusOk(
                    session.sendRequest(STATUS_OK));
        } finally {
            // The file stream is closed whether or not the upload succeeded.
            IoUtils.closeQuietly(input);
        }
    }
}
