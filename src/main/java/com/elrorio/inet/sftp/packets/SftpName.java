/*
 * Keeps one entry of a name list as raw bytes and decodes the file name only when asked, using the
 * charset the caller gives. readFrom and writeTo use the same order: file name, long name, then
 * the attributes in their own wire form.
 */
package com.elrorio.inet.sftp.packets;

import com.elrorio.inet.ssh.types.SshString;
import com.elrorio.util.Preconditions;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * One entry of an SSH_FXP_NAME reply: a file name, its long form as ls shows it, and its attributes.
 */
public class SftpName {

    private final byte[] fileName;
    private final byte[] longName;
    private final SftpFileAttributes attrs;

    public static SftpName readFrom(InputStream in, String charset) throws IOException {
        byte[] fileName = SshString.readValue(in);
        byte[] longName = SshString.readValue(in);
        return new SftpName(fileName, longName, SftpFileAttributes.readFrom(in, charset));
    }

    public SftpName(byte[] fileName, byte[] longName, SftpFileAttributes attrs) {
        Preconditions.checkNotNull(fileName);
        Preconditions.checkNotNull(longName);
        Preconditions.checkNotNull(attrs);
        this.fileName = fileName;
        this.longName = longName;
        this.attrs = attrs;
    }

    public String getFileName(String charset) {
        // Charset.forName throws on a charset name the runtime does not know; bytes that are
        // malformed in that charset become replacement characters instead of causing an error.
        return new String(fileName, Charset.forName(charset));
    }

    public SftpFileAttributes getAttrs() {
        return attrs;
    }

    public void writeTo(OutputStream out, String charset) throws IOException {
        SshString.writeValue(fileName, out);
        SshString.writeValue(longName, out);
        attrs.writeTo(out, charset);
    }
}
