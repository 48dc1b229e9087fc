package com.elrorio.inet.scp;

import com.elrorio.inet.scp.messages.ErrorMessage;
import com.elrorio.inet.scp.messages.Message;
import com.elrorio.inet.scp.messages.OkMessage;
import com.elrorio.inet.scp.messages.TimeMessage;
import com.elrorio.inet.ssh.SessionRequest;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.connection.channels.SessionClient;
import com.elrorio.util.Preconditions;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The client side of one scp run: the command executes on a session channel of the connection, and SCP
 * messages and file bytes go over the channel's streams.
 */
public final class ClientSession {

    private final MessageFactory messageFactory;
    private final SessionClient channel;
    private final InputStream input;
    private final OutputStream output;
    private File currentDir;
    private File rootDir;
    private String filename;
    private TimeMessage fileTime;
    private int downloadingBufferSize = AbstractRequest.DEFAULT_BUFFER_SIZE;
    private int uploadingBufferSize = AbstractRequest.DEFAULT_BUFFER_SIZE;
    private TransferListener listener;

    public ClientSession(SshConnection sshConnection, String commandLine, MessageFactory messageFactory) throws IOException {
        Preconditions.checkNotNull(sshConnection);
        Preconditions.checkNotNull(commandLine);
        Preconditions.checkNotNull(messageFactory);
        this.messageFactory = messageFactory;
        channel = sshConnection.getConnectionClient().openSession(SessionRequest.DEFAULT_WINDOW_SIZE, SessionRequest.DEFAULT_PACKET_SIZE);
        try {
            channel.executeCommand(commandLine, true);
        } catch (IOException e) {
            channel.close();
            throw e;
        }
        input = channel.getInputStream();
        output = channel.getOutputStream();
    }

    public File getCurrentDir() {
        return currentDir;
    }

    public void setCurrentDir(File currentDir) {
        this.currentDir = currentDir;
    }

    /** The local directory that a download stays inside. */
    public File getRootDir() {
        return rootDir;
    }

    public void setRootDir(File rootDir) {
        this.rootDir = rootDir;
    }

    /** The name that transfer events give the file being transferred. */
    public void setFilename(String filename) {
        this.filename = filename;
    }

    /** The times received for the file or directory that follows, or null. */
    public TimeMessage getFileTime() {
        return fileTime;
    }

    public void setFileTime(TimeMessage fileTime) {
        this.fileTime = fileTime;
    }

    public void setDownloadingBufferSize(int downloadingBufferSize) {
        this.downloadingBufferSize = downloadingBufferSize;
    }

    public void setUploadingBufferSize(int uploadingBufferSize) {
        this.uploadingBufferSize = uploadingBufferSize;
    }

    public void setListener(TransferListener listener) {
        this.listener = listener;
    }

    public void sendMessage(Message message) throws IOException {
        messageFactory.storeMessage(message, output);
        output.flush();
    }

    /** The next message, or null once scp has ended. */
    public Message receiveMessage() throws IOException {
        return messageFactory.restoreMessage(input);
    }

    /** Sends the message and returns the reply. */
    public Message sendRequest(Message message) throws IOException {
        sendMessage(message);
        return receiveMessage();
    }

    /** Throws unless the reply is OK; an error reply gives its text. */
    public void assertStatusOk(Message reply) throws IOException {
        if (reply instanceof ErrorMessage) {
            throw new IOException(((ErrorMessage) reply).getMessage());
        }
        if (!(reply instanceof OkMessage)) {
            throw new IOException(reply == null ? "scp ended" : "unexpected " + reply.getClass().getName());
        }
    }

    /** Receives the length bytes of a file into the output. */
    public void download(OutputStream output, long length) throws IOException {
        transfer(input, output, length, downloadingBufferSize, false);
    }

    /** Sends the length bytes of a file from the input. */
    public void upload(InputStream input, long length) throws IOException {
        transfer(input, output, length, uploadingBufferSize, true);
        output.flush();
    }

    private void transfer(InputStream from, OutputStream to, long length, int bufferSize, boolean uploading) throws IOException {
        long start = System.currentTimeMillis();
        byte[] buffer = new byte[bufferSize];
        for (long transferred = 0; transferred < length; ) {
            int count = from.read(buffer, 0, (int) Math.min(buffer.length, length - transferred));
            if (count < 0) {
                throw new EOFException();
            }
            to.write(buffer, 0, count);
            transferred += count;
            if (listener != null && uploading) {
                listener.dataUploaded(filename, transferred, length);
            } else if (listener != null) {
                listener.dataDownloaded(filename, transferred, length);
            }
        }
        if (listener != null && uploading) {
            listener.uploadCompleted(filename, length, System.currentTimeMillis() - start);
        } else if (listener != null) {
            listener.downloadCompleted(filename, length, System.currentTimeMillis() - start);
        }
    }

    public void close() throws IOException {
        channel.close();
    }
}
