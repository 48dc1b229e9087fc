/*
 * Represents a path on an SFTP server and answers questions about it by sending requests through
 * the SftpClient it holds. Attributes come from the directory listing when listFiles built the
 * object, and otherwise from a fresh stat on every call. The absolute path is resolved once by
 * realpath and then cached. listFiles opens a directory handle, reads batches until the client
 * returns null, and closes the handle in a finally block, so it is closed even when a read fails.
 */
package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JFile;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

/**
 * A file or directory on the server of an SFTP client.
 */
public abstract class SftpFile implements JFile {

    protected final SftpClient client;
    protected String path;
    /**
     * Set only by the listing constructor; null means getAttributes has to ask the server each
     * time.
     */
    protected SftpFileAttributes attrs;
    protected String absolutePath;

    public SftpFile(String path, SftpClient client) {
        Preconditions.checkNotNull(path);
        Preconditions.checkNotNull(client);
        this.path = path;
        this.client = client;
    }

    public SftpFile(SftpFile path, String fileName, SftpClient client) {
        // Adds a slash only when the parent path lacks a trailing one: "/home" with "a" gives
        // "/home/a", while "/" with "a" gives "/a".
        this(path.path.endsWith("/") ? path.path + fileName : path.path + '/' + fileName, client);
    }

    protected SftpFile(SftpFile path, String fileName, SftpFileAttributes attrs, SftpClient client) {
        this(path, fileName, client);
        this.attrs = attrs;
    }

    public String getPath() {
        return path;
    }

    public Object getFileSystem() {
        return client;
    }

    /** The attributes the directory listing gave, or else those the server states now. */
    public SftpFileAttributes getAttributes() throws SftpException {
        return attrs != null ? attrs : client.stat(path);
    }

    public boolean exists() throws SftpException {
        try {
            client.stat(path);
            return true;
        }
        catch (RequestException requestException) {
            // Only the not-found status counts as absence; any other failed reply, for example a
            // permission error, is rethrown to the caller.
            if (requestException.getReply() instanceof SshFxpStatus
                && ((SshFxpStatus) requestException.getReply()).getCode() == SftpClient.SSH_FX_NO_SUCH_FILE)
                return false;
            throw requestException;
        }
    }

    protected void initAbsolutePath() throws SftpException {
        absolutePath = client.realpath(path);
    }

    public String getAbsolutePath() throws SftpException {
        // After the first call the result is cached, so later calls make no realpath request.
        if (absolutePath == null)
            initAbsolutePath();
        return absolutePath;
    }

    public JFile[] listFiles() throws SftpException {
        List files = new ArrayList();
        byte[] handle = client.openDir(path);
        try {
            SftpName[] names;
            while ((names = client.readDir(handle)) != null) {
                for (int i = 0; i < names.length; i++) {
                    String fileName = names[i].getFileName(client.getCharset());
                    // The server lists the directory itself and its parent as . and ..; they are
                    // dropped so that only real entries come back.
                    if (!fileName.equals(".") && !fileName.equals(".."))
                        files.add(client.getFile(this, fileName, names[i].getAttrs()));
                }
            }
        }
        finally {
            client.close(handle);
        }
        return (JFile[]) files.toArray(new JFile[files.size()]);
    }
}
