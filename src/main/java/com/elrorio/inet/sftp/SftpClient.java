package com.elrorio.inet.sftp;

import com.elrorio.inet.file.JAcl$Mask;
import com.elrorio.inet.file.JFile;
import com.elrorio.inet.file.JFileOpenFlags;
import com.elrorio.inet.sftp.packets.SftpFileAttributes;
import com.elrorio.inet.sftp.packets.SftpName;
import com.elrorio.inet.sftp.packets.SshFxpAttrs;
import com.elrorio.inet.sftp.packets.SshFxpClose;
import com.elrorio.inet.sftp.packets.SshFxpData;
import com.elrorio.inet.sftp.packets.SshFxpFsetstat;
import com.elrorio.inet.sftp.packets.SshFxpFstat;
import com.elrorio.inet.sftp.packets.SshFxpHandle;
import com.elrorio.inet.sftp.packets.SshFxpInit;
import com.elrorio.inet.sftp.packets.SshFxpLstat;
import com.elrorio.inet.sftp.packets.SshFxpMkdir;
import com.elrorio.inet.sftp.packets.SshFxpName;
import com.elrorio.inet.sftp.packets.SshFxpOpen;
import com.elrorio.inet.sftp.packets.SshFxpOpendir;
import com.elrorio.inet.sftp.packets.SshFxpRead;
import com.elrorio.inet.sftp.packets.SshFxpReaddir;
import com.elrorio.inet.sftp.packets.SshFxpRealpath;
import com.elrorio.inet.sftp.packets.SshFxpRemove;
import com.elrorio.inet.sftp.packets.SshFxpRmdir;
import com.elrorio.inet.sftp.packets.SshFxpSetstat;
import com.elrorio.inet.sftp.packets.SshFxpStat;
import com.elrorio.inet.sftp.packets.SshFxpStatus;
import com.elrorio.inet.sftp.packets.SshFxpVersion;
import com.elrorio.inet.sftp.packets.SshFxpWrite;
import com.elrorio.inet.ssh.SshConnection;
import com.elrorio.inet.ssh.StraightSessionRequest;
import com.elrorio.inet.ssh.SubsystemRequest;
import com.elrorio.inet.ssh.connection.channels.Channel;
import com.elrorio.inet.util.connection.Connection;
import com.elrorio.util.Preconditions;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

/**
 * The client side of an SFTP session over a connection, such as the channel of the "sftp" subsystem: requests
 * go as length-prefixed packets, each answered by the reply with its id. Subclasses speak the versions.
 */
public abstract class SftpClient {

    /** The name of the SSH subsystem that serves SFTP. */
    public static final String SUBSYSTEM = "sftp";

    public static final int SSH_FX_OK = 0;
    public static final int SSH_FX_EOF = 1;
    public static final int SSH_FX_NO_SUCH_FILE = 2;

    protected final int version;
    protected final SftpConfiguration configuration;
    private final DataInputStream input;
    private final OutputStream output;
    private final Map packetClasses = new HashMap();
    private long requestId;

    /**
     * Opens a session channel on the connection, starts the "sftp" subsystem on it and gives its streams, which
     * a client of a version takes.
     */
    public static Connection openSubsystem(SshConnection sshConnection) throws IOException {
        SubsystemRequest request = new SubsystemRequest(new StraightSessionRequest(), SUBSYSTEM, true);
        request.execute(sshConnection.getConnectionClient());
        Channel channel = request.getChannel();
        return new Connection(channel.getInputStream(), channel.getOutputStream(), channel::close);
    }

    protected SftpClient(int version, Connection connection, SftpConfiguration configuration) throws IOException {
        Preconditions.checkNotNull(connection);
        Preconditions.checkNotNull(configuration);
        this.version = version;
        this.configuration = configuration;
        input = new DataInputStream(connection.getInputStream());
        output = connection.getOutputStream();
    }

    /** Registers the classes of the replies this version reads. */
    protected void setupReader() {
        registerPacket(SshFxpVersion.TYPE, SshFxpVersion.class);
        registerPacket(SshFxpStatus.TYPE, SshFxpStatus.class);
        registerPacket(SshFxpHandle.TYPE, SshFxpHandle.class);
        registerPacket(SshFxpData.TYPE, SshFxpData.class);
        registerPacket(SshFxpName.TYPE, SshFxpName.class);
        registerPacket(SshFxpAttrs.TYPE, SshFxpAttrs.class);
    }

    protected void registerPacket(int type, Class packetClass) {
        packetClasses.put(Integer.valueOf(type), packetClass);
    }

    /** Sends SSH_FXP_INIT with this client's version and reads the server's SSH_FXP_VERSION. */
    protected void initProtocol() throws IOException {
        SshFxpInit init = new SshFxpInit(version);
        sendPacket(init);
        SftpPacket reply = readPacket();
        if (!(reply instanceof SshFxpVersion))
            throw new RequestException("reply " + reply.getType(), init, reply);
    }

    public String getCharset() {
        return configuration.getCharset();
    }

    private void sendPacket(SftpPacket packet) throws IOException {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        buffer.write(new byte[4]);
        packet.writeTo(buffer, getCharset());
        byte[] frame = buffer.toByteArray();
        ByteBuffer.wrap(frame).putInt(0, frame.length - 4);
        output.write(frame);
        output.flush();
    }

    private SftpPacket readPacket() throws IOException {
        byte[] body = new byte[input.readInt()];
        input.readFully(body);
        Class packetClass = (Class) packetClasses.get(Integer.valueOf(body[0] & 255));
        if (packetClass == null)
            throw new SftpException("packet type " + (body[0] & 255));
        return SftpPacket.readFrom(new ByteArrayInputStream(body, 1, body.length - 1), packetClass, getCharset());
    }

    /** Sends the request with a new id and returns the reply to it. */
    protected synchronized SftpPacket sendRequest(SftpPacket request) throws SftpException {
        request.setId(++requestId & 0xFFFFFFFFL);
        try {
            sendPacket(request);
            SftpPacket reply;
            do {
                reply = readPacket();
            }
            while (reply.getId() != request.getId());
            return reply;
        }
        catch (SftpException sftpException) {
            throw sftpException;
        }
        catch (IOException ioException) {
            throw new SftpException(ioException.getMessage(), ioException);
        }
    }

    /** Sends a request that is answered by a status, and throws unless it is OK. */
    protected void sendStatusRequest(SftpPacket request) throws SftpException {
        assertStatusOK(request, sendRequest(request));
    }

    /** Throws if the reply is an error status. */
    protected void assertNoError(SftpPacket request, SftpPacket reply) throws RequestException {
        if (reply instanceof SshFxpStatus)
            throw new RequestException("status " + ((SshFxpStatus) reply).getCode(), request, reply);
    }

    protected void assertStatusOK(SftpPacket request, SftpPacket reply) throws RequestException {
        if (!(reply instanceof SshFxpStatus))
            throw new RequestException("reply " + reply.getType(), request, reply);
        if (((SshFxpStatus) reply).getCode() != SSH_FX_OK)
            throw new RequestException("status " + ((SshFxpStatus) reply).getCode(), request, reply);
    }

    // the reply of the class, or null for an end-of-file status where that is allowed
    private SftpPacket request(SftpPacket request, Class replyClass, boolean eofAllowed) throws SftpException {
        SftpPacket reply = sendRequest(request);
        if (eofAllowed && reply instanceof SshFxpStatus && ((SshFxpStatus) reply).getCode() == SSH_FX_EOF)
            return null;
        assertNoError(request, reply);
        if (!replyClass.isInstance(reply))
            throw new RequestException("reply " + reply.getType(), request, reply);
        return reply;
    }

    /** Opens a file and returns its handle. */
    public byte[] open(String fileName, JFileOpenFlags flags, JAcl$Mask mask, SftpFileAttributes attrs) throws SftpException {
        return open(new SshFxpOpen(fileName, flags, mask, attrs));
    }

    protected byte[] open(SftpPacket request) throws SftpException {
        return ((SshFxpHandle) request(request, SshFxpHandle.class, false)).getHandle();
    }

    /** Closes the handle of a file or directory. */
    public void close(byte[] handle) throws SftpException {
        sendStatusRequest(new SshFxpClose(handle));
    }

    /** Reads up to length bytes at the offset; null at the end of the file. */
    public byte[] read(byte[] handle, long offset, int length) throws SftpException {
        SshFxpData data = (SshFxpData) request(new SshFxpRead(handle, offset, length), SshFxpData.class, true);
        return data == null ? null : data.getData();
    }

    public void write(byte[] handle, long offset, byte[] data) throws SftpException {
        sendStatusRequest(new SshFxpWrite(handle, offset, data));
    }

    /** Opens a directory and returns its handle. */
    public byte[] openDir(String path) throws SftpException {
        return open(new SshFxpOpendir(path));
    }

    /** The next entries of the directory; null once all have been read. */
    public SftpName[] readDir(byte[] handle) throws SftpException {
        SshFxpName names = (SshFxpName) request(new SshFxpReaddir(handle), SshFxpName.class, true);
        return names == null ? null : names.getNames();
    }

    public void mkdir(String path, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpMkdir(path, attrs));
    }

    public void rmdir(String path) throws SftpException {
        sendStatusRequest(new SshFxpRmdir(path));
    }

    public void remove(String fileName) throws SftpException {
        sendStatusRequest(new SshFxpRemove(fileName));
    }

    /** The canonical absolute form of the path. */
    public String realpath(String path) throws SftpException {
        SshFxpRealpath request = new SshFxpRealpath(path);
        SftpName[] names = ((SshFxpName) request(request, SshFxpName.class, false)).getNames();
        if (names.length == 0)
            throw new RequestException("no name", request, null);
        return names[0].getFileName(getCharset());
    }

    protected SftpFileAttributes getStat(SftpPacket request) throws SftpException {
        return ((SshFxpAttrs) request(request, SshFxpAttrs.class, false)).getAttrs();
    }

    public SftpFileAttributes stat(String path) throws SftpException {
        return getStat(new SshFxpStat(path));
    }

    /** The attributes of the path itself, not of what a link at it points to. */
    public SftpFileAttributes lstat(String path) throws SftpException {
        return getStat(new SshFxpLstat(path));
    }

    public SftpFileAttributes fstat(byte[] handle) throws SftpException {
        return getStat(new SshFxpFstat(handle));
    }

    public void setStat(String path, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpSetstat(path, attrs));
    }

    public void setFstat(byte[] handle, SftpFileAttributes attrs) throws SftpException {
        sendStatusRequest(new SshFxpFsetstat(handle, attrs));
    }

    public abstract JFile getFile(String fileName);

    public abstract JFile getFile(JFile path, String fileName);

    public abstract JFile getFile(JFile path, String fileName, SftpFileAttributes attrs);
}
