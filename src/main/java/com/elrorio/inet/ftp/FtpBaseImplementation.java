/*
 * Runs one FTP client session over two FtpConnection objects: a control connection that carries
 * commands and replies, and a data connection that is opened for each transfer or listing and
 * closed afterwards. connect opens the control link, builds its reader and writer, reads the
 * greeting, can log in, then loads the feature list, records the directory and sets compression.
 * Every command goes through sendCommand and readResponse, which overwrite the shared response
 * field, and most helpers parse that field right after their own command, so no command may run in
 * between. Transfers call openDataConnection (passive or active), copy bytes with transferData,
 * close the data connection, then read a further reply when the stored one counts as preliminary.
 */
package com.elrorio.inet.ftp;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;

import com.elrorio.util.Preconditions;
import com.elrorio.util.TextUtils;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.FileNameFilter;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.PatternFilterFactory;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;

public class FtpBaseImplementation extends FtpImplementation {
    /**
     * Ends each command written to the control connection, is appended after every reply line and
     * listing line that is read, and is the wire side of the line-ending conversion in
     * transferAsciiData.
     */
    private static final String lineTerminator;

    private static final String NOT_CONNECTED_MESSAGE;
    private static final String RETRIEVE_COMMAND;
    private static final String RESTART_COMMAND;
    private static final String APPEND_COMMAND;
    private static final String REMOTE_NAME_MESSAGE;
    private static final String STORE_COMMAND;
    private static final String PRINT_DIR_COMMAND;
    private static final String DIR_PARSE_ERROR_MESSAGE;
    private static final String NAME_LIST_COMMAND;
    private static final String DATA_CONNECTION_ERROR_MESSAGE;
    private static final String DATA_CONNECTION_RETRY_MESSAGE;
    private static final String PASSWORD_COMMAND;
    private static final String ACCOUNT_COMMAND;
    private static final String USER_COMMAND;
    private static final String LOGIN_ERROR_MESSAGE;
    private static final String INVALID_TRANSFER_MODE_MESSAGE;
    private static final String ASCII_TYPE_COMMAND;
    private static final String BINARY_TYPE_COMMAND;
    private static final String RENAME_TO_COMMAND;
    private static final String RENAME_FROM_COMMAND;

    private static final String SYSTEM_COMMAND;
    private static final String REMOVE_DIR_COMMAND;
    private static final String EPRT_COMMAND;
    private static final String PORT_COMMAND;
    private static final String NOOP_COMMAND;
    private static final String MAKE_DIR_COMMAND;
    private static final String LIST_COMMAND;
    private static final String SET_CREATION_TIME_COMMAND;
    private static final String TIMESTAMP_FORMAT;
    private static final String COMPRESSION_COMMAND;

    private static final String DELETE_COMMAND;
    private static final String INVALID_PASSIVE_REPLY_MESSAGE;
    private static final String QUIT_COMMAND;
    private static final String INVALID_REPLY_MESSAGE;
    private static final String EPSV_COMMAND;
    private static final String CHANGE_DIR_COMMAND;
    private static final String INVALID_NAT_ADDRESS_MESSAGE;
    private static final String PASV_COMMAND;
    private static final String CHANGE_PASSWORD_SEPARATOR;
    private static final String CHANGE_PASSWORD_COMMAND;
    private static final String IPV6_REQUIRES_EPRT_MESSAGE;

    private static final String EPRT_IPV6_PREFIX;
    private static final String INVALID_EPSV_REPLY_MESSAGE;
    private static final String INVALID_PORT_START_MESSAGE;
    private static final String SET_MODIFICATION_TIME_COMMAND;
    private static final String INVALID_PORT_END_MESSAGE;
    private static final String TIME_ZONE_ID;
    private static final String TIMESTAMP_COMMAND;
    private static final String EPRT_FEATURE;
    private static final String LINE_SEPARATOR_PROPERTY;
    private static final String TEXT_CONTENT_TYPE;

    private static final String AUTO_MODE_ERROR_MESSAGE;
    private static final String INVALID_TIMESTAMP_MESSAGE;
    private static final String MACHINE_LIST_COMMAND;
    private static final String STORE_UNIQUE_COMMAND;
    private static final String STORE_UNIQUE_NAME_COMMAND;
    private static final String SIZE_COMMAND;
    private static final String INVALID_SIZE_MESSAGE;
    private static final String EPRT_IPV4_PREFIX;
    private static final String CHANGE_TO_PARENT_COMMAND;
    private static final String VMS_SYSTEM_ID;

    private static final String NT_SYSTEM_ID;
    private static final String AS400_SYSTEM_ID;
    private static final String UNIX_SYSTEM_ID;

    /**
     * Static, so every instance shares this one parser; getMachineDirListing uses it in place of
     * the session's own parser.
     */
    private static final FtpFileParser machineListingParser;

    /**
     * Used by createNameFilter only when the filter pattern is not empty; an empty or null pattern
     * gets an AcceptAllFilter instead.
     */
    private static final FilterFactory nameFilterFactory;

    /**
     * True by default; openDataConnection sets it false when passive negotiation throws, and it
     * stays false, so later transfers use active mode until setPassive is called again.
     */
    private boolean passive = true;

    /**
     * Built by initStreams once the control connection is open and set to null by
     * closeControlConnection; readResponse reads from it, so it has to be set before any reply is
     * read.
     */
    private BufferedReader controlReader;

    /**
     * Has the same lifetime as controlReader; sendCommand writes and flushes each command through
     * it.
     */
    private BufferedWriter controlWriter;

    /**
     * Full text of the last reply, with lineTerminator after each line; readResponse replaces it
     * on every call, and getResponseCode, getDir, getFileSize and the passive parsers read it
     * straight after their command.
     */
    private String response = "";

    /**
     * Holds 1 or 2 once a type command has succeeded, or 0 after setTransferMode(0); transferData
     * copies raw bytes only when it is 2. It starts at 2, and login sends BINARY_TYPE_COMMAND.
     */
    private int transferMode = 2;

    private FtpConnection controlConnection;

    private FtpConnection dataConnection;

    private int dataPort = 0;

    /**
     * Lowest port of the range given to prepareIncoming in active mode; it and dataPortEnd both
     * start at 0, and the two setters keep start no greater than end.
     */
    private int dataPortStart = 0;

    private int dataPortEnd = 0;

    /**
     * Passive mode only: true opens the data socket before the transfer command is sent, false
     * sends the command first and opens the socket afterwards.
     */
    private boolean connectBeforeCommand = true;

    /**
     * When not empty, parseDataAddressReply takes the host parts from this address and only the
     * two port numbers from the server's passive reply.
     */
    private String natAddress = null;

    /**
     * A request, not a guarantee: negotiateExtendedPassive and trySendEpsv clear it when the
     * feature is not listed or the command fails, and it stays cleared for the rest of the
     * object's life.
     */
    private boolean useEPSV = false;

    /**
     * Cleared by setupActiveDataPort when EPRT_FEATURE is not in the feature list; once cleared it
     * stays false until setUseEPRT is called.
     */
    private boolean useEPRT = false;

    /**
     * When false, download ignores a failed size query and transfers with length -1; when true,
     * that failure ends the download before any data connection is opened.
     */
    private boolean errorOnSizeCommand = false;

    /**
     * Read only inside connect, so a change takes effect at the next connect.
     */
    private boolean compression = false;

    /**
     * Filled by loadFeatures during connect and replaced by an empty Vector when the query fails;
     * isFeatureSupported searches it.
     */
    private Vector features;

    public FtpBaseImplementation() {
        // Both connections are SocketConnection objects; the passive and active setup code casts
        // the connections to SocketConnection, so the other constructor needs that type for those
        // paths.
        this(new SocketConnection(), new SocketConnection());
    }

    public FtpBaseImplementation(FtpConnection controlConnection, FtpConnection dataConnection) {
        // The port starts at DEFAULT_FTP_PORT; features stays empty until connect loads it.
        this.port = DEFAULT_FTP_PORT;
        this.controlConnection = controlConnection;
        this.dataConnection = dataConnection;
        this.features = new Vector();
    }

    public String getResponse() {
        return (response);
    }

    /**
     * Refreshed by connect, setDir and dirUp and passed into the file and directory events; if
     * getDir fails during connect, it keeps whatever value it held before.
     */
    private String currentDirectory;

    /**
     * Set when a passive connection to the announced host fails; later passive connections then go
     * to this host, and only connect clears it.
     */
    private String dataHostOverride;


    public synchronized void connect() throws FtpException {
        // Same as connect(true): connects and logs in.
        connect(true);
    }

    public synchronized void connect(boolean login) throws FtpException {
        // Cleared so that a fallback host learned from an earlier server is not used for the new
        // one.
        this.dataHostOverride = null;

        // isConnected sends a probe command on an open link, so reconnecting a live session costs
        // one command before disconnect sends its quit.
        if (isConnected()) {
            disconnect();
        }

        if (this.proxyHostname == null) {
            this.controlConnection.openOutgoing(this.host, this.port, this.timeout, this.linger);
        } else {
            this.controlConnection.openOutgoing(this.host, this.port, this.timeout, this.linger, this.proxyHostname,
                    this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
        }

        fireEvent(new FtpConnectedEvent(this, this.host));

        // Reader and writer have to exist before the greeting can be read on the next line.
        this.initStreams();

        // An error greeting throws here and the control connection stays open; a greeting that
        // counts as preliminary is followed by a second read.
        readAndCheckResponse();

        if (isPreliminaryResponse()) {
            readAndCheckResponse();
        }

        // With login false, the feature query and getDir still run, and any failure in them is
        // swallowed.
        if (login) {
            this.login();
        }

        // Loaded after login, so the list is the one the server gives to the logged-in user;
        // isFeatureSupported depends on it.
        loadFeatures();

        // A failed getDir does not stop connect; currentDirectory keeps its earlier value.
        try {
            this.currentDirectory = getDir();
        } catch (Exception e) {
        }

        // Compression is settled last, after the feature list it checks is loaded.
        if (this.compression) {
            negotiateCompression();
        } else {
            this.dataConnection.setCompression(false);
        }
    }

    private void loadFeatures() {
        try {
            // Any FtpException leaves an empty list, so isFeatureSupported then reports false for
            // every feature, which turns off EPSV, EPRT and compression negotiation.
            this.features = getFeatures();
        } catch (FtpException e) {
            this.features = new Vector();
        }
    }

    public synchronized void login() throws FtpException {
        // Authenticates first; the system query and type command below need a logged-in session.
        authenticate();

        // A parser is chosen only when the session has none, so a parser set by the caller is
        // kept.
        if (this.ftp.getFtpFileParser() == null) {
            try {
                String systemType = issueCommandCheck(SYSTEM_COMMAND);

                // The reply is split on whitespace: the first token is skipped and the second is
                // compared without regard to case; for a reply "200 ABC xyz" the token "ABC"
                // matches none of the four ids and UnixParser is chosen.
                StringTokenizer tokenizer = new StringTokenizer(systemType);
                tokenizer.nextToken();
                String systemId = tokenizer.nextToken();

                if (systemId.equalsIgnoreCase(UNIX_SYSTEM_ID)) {
                    this.ftp.setFtpFileParser(new UnixParser());
                } else if (systemId.equalsIgnoreCase(NT_SYSTEM_ID)) {
                    this.ftp.setFtpFileParser(new NTParser());
                } else if (systemId.equalsIgnoreCase(VMS_SYSTEM_ID)) {
                    this.ftp.setFtpFileParser(new VMSParser());
                } else if (systemId.equalsIgnoreCase(AS400_SYSTEM_ID)) {
                    this.ftp.setFtpFileParser(new AS400Parser());
                } else {
                    this.ftp.setFtpFileParser(new UnixParser());
                }
            } catch (Exception e) {
                // Any failure, including a reply with fewer than two tokens (which makes nextToken
                // throw), also leads to UnixParser.
                this.ftp.setFtpFileParser(new UnixParser());
            }
        }

        // Leaves the session in the mode that the transferMode default of 2 stands for.
        sendCheckedCommand(BINARY_TYPE_COMMAND);
    }

    public synchronized void disconnect() {
        // The data connection is closed first, even when the control connection is already closed.
        if (this.dataConnection.isOpen()) {
            this.dataConnection.close();
        }

        // No quit and no disconnect event when the control connection is already closed.
        if (!this.controlConnection.isOpen()) {
            return;
        }

        closeControlConnection();
        fireEvent(new FtpDisconnectedEvent(this, this.host));
    }

    public synchronized boolean isConnected() {
        // Open alone is not enough: a noop command is sent, and it replaces response.
        boolean open = controlConnection.isOpen();
        boolean alive = false;
        if (open) {
            try {
                noop();
                alive = true;
            } catch (FtpException e) {
                if (e.getMessage().startsWith("")) {
                    alive = true;
                }
            }
        }

        // An open link that fails the probe fires FtpConnectionLostEvent; the method itself does
        // not close anything.
        if (open && !alive) {
            fireEvent(new FtpConnectionLostEvent(ftp, host));
        }
        return open && alive;
    }

    public synchronized String issueCommand(String command) throws FtpException {
        // Unchecked: an error reply is returned rather than thrown, and a reply that counts as
        // preliminary is followed by one more read.
        sendCommand(command);
        readResponse();

        if (isPreliminaryResponse()) {
            readResponse();
        }

        return (this.response);
    }

    public synchronized String issueCommandCheck(String command) throws FtpException {
        // Like issueCommand, but an error reply in either read throws FtpException.
        sendCheckedCommand(command);

        if (isPreliminaryResponse()) {
            readAndCheckResponse();
        }

        return (this.response);
    }

    public boolean isFeatureSupported(String feature) {
        // Prefix match on trimmed text, so asking for "MD" also matches a feature line "MDTM";
        // features are checked in list order and the first match returns true.
        feature = feature.trim();
        for (int i = 0; i < this.features.size(); i++) {
            String suppliedFeature = features.get(i).toString().trim();
            if (suppliedFeature.startsWith(feature)) {
                return true;
            }
        }
        return false;
    }

    public synchronized OutputStream getOutputStream(final String remoteName, final boolean append, final long offset)
            throws FtpException {
        // remoteName is checked before any command is sent.
        Preconditions.checkNotNull(remoteName, REMOTE_NAME_MESSAGE);

        // With an offset the append flag is ignored: the restart command opens the data connection
        // and a store command follows.
        if (offset <= 0) {
            openDataConnection((append ? APPEND_COMMAND : STORE_COMMAND) + remoteName);
        } else {
            openDataConnection(RESTART_COMMAND + offset);

            sendCheckedCommand(STORE_COMMAND + remoteName);
        }

        // The returned stream wraps the shared dataConnection, so no other transfer on this object
        // can use it until that stream is done.
        return (new FtpBaseImplementation$DataConnectionOutputStream(this, this.dataConnection));
    }

    public synchronized String uploadUnique(InputStream inputStream, String remoteName) throws FtpException {
        // Unique upload with no offset and length 0; the returned name is what findMatchingToken
        // picked from the server's reply.
        return (upload(inputStream, remoteName, false, 0, 0, true));
    }

    private synchronized String lastPathComponent(String s) {
        // Walks back from the last character until the character before i is '/'; "/a/b.txt" gives
        // "b.txt", and a name without '/' is returned whole.
        String base = "";
        // An empty string makes i -1, and substring(-1, 0) then throws
        // StringIndexOutOfBoundsException.
        int i = s.length() - 1;

        while ((i > 0) && s.charAt(i - 1) != '/') {
            i--;
        }

        base = s.substring(i, s.length());

        return (base);
    }


    private synchronized String findMatchingToken(String response, String targetFile) {
        // Picks a whitespace token from the reply that names the stored file: the first token
        // containing the target's last path part, or the last token when none does or when there
        // is no target; with a null reply the result stays empty.
        String base = "";

        if ((targetFile != null) && (response != null)) {
            // Only the last path part is searched for, because the reply may name the file with a
            // different directory prefix.
            targetFile = lastPathComponent(targetFile);

            StringTokenizer tokenizer = new StringTokenizer(response);

            while (tokenizer.hasMoreElements()) {
                String s = (String) tokenizer.nextElement();

                if (s.indexOf(targetFile) != -1) {
                    base = s;

                    break;
                }
            }

            if (base.equals("")) {
                // no token names the file: take the last one
                tokenizer = new StringTokenizer(response);

                while (tokenizer.hasMoreElements()) {
                    base = (String) tokenizer.nextElement();
                }
            }
        } else if ((targetFile == null) && (response != null)) {
            StringTokenizer tokenizer = new StringTokenizer(response);

            while (tokenizer.hasMoreElements()) {
                base = (String) tokenizer.nextElement();
            }
        }

        if (base.endsWith("")) {
            base = base.substring(0, base.length() - 1);
        }

        return (base);
    }

    public synchronized String upload(InputStream inputStream, String remoteName, final boolean append,
                                      final long offset, final long length, boolean unique) throws FtpException {
        // Stays empty for ordinary uploads; only a unique upload fills it from the reply.
        String nativeFilePath = "";

        // skip gets the same offset that is later sent with RESTART_COMMAND, before any command
        // goes out.
        skip(inputStream, offset);

        // Auto mode may send a type command here, which replaces response before the data
        // connection is set up.
        if (this.autoMode) {
            autoSelectTransferMode();
        }

        try {
            String command;

            if (unique) {
                // A null remoteName sends the bare STORE_UNIQUE_COMMAND; otherwise the name is
                // appended.
                if (remoteName != null) {
                    openDataConnection(STORE_UNIQUE_NAME_COMMAND + remoteName);
                } else {
                    openDataConnection(STORE_UNIQUE_COMMAND);
                }
                // Read right after openDataConnection, while response still holds the reply to the
                // store command.
                nativeFilePath = findMatchingToken(this.response, remoteName);
            } else {
                if (offset <= 0) {
                    command = (append ? APPEND_COMMAND : STORE_COMMAND) + remoteName;
                    openDataConnection(command);
                } else {
                    // The restart command opens the data connection and the store command follows
                    // on the control link, so the server receives both before any data.
                    openDataConnection(RESTART_COMMAND + offset);

                    command = STORE_COMMAND + remoteName;
                    sendCheckedCommand(command);
                }
            }

            OutputStream outputStream = this.dataConnection.getOutputStream();
            long startingTime = System.currentTimeMillis();
            // Direction 0 marks an upload; the counter starts at offset, so sending 500 bytes
            // after offset 1000 reports 1500.
            long transferred = transferData(inputStream, outputStream, 0, offset, length);
            long elapsedTime = System.currentTimeMillis() - startingTime;


            // The event names the server-chosen file when the caller gave no name, and the
            // caller's name otherwise.
            if (remoteName == null) {
                fireEvent(new FtpUploadEvent(this.ftp, nativeFilePath, this.currentDirectory, transferred,
                        elapsedTime));
            } else {
                fireEvent(new FtpUploadEvent(this.ftp, remoteName, this.currentDirectory, transferred,
                        elapsedTime));
            }
        } finally {
            // Closing the data connection comes first; if the stored reply counts as preliminary,
            // the next reply is read and checked, and an error there throws from finally and
            // replaces any exception from the try block.
            this.dataConnection.close();

            if (isPreliminaryResponse()) {
                readAndCheckResponse();
            }
        }

        return (nativeFilePath);
    }

    public synchronized InputStream getInputStream(String remoteFile, long offset) throws FtpException {
        // remoteFile is checked before any command is sent.
        Preconditions.checkNotNull(remoteFile, REMOTE_NAME_MESSAGE);

        if (offset <= 0) {
            String command = RETRIEVE_COMMAND + remoteFile;

            openDataConnection(command);
        } else {
            openDataConnection(RESTART_COMMAND + offset);

            String command = RETRIEVE_COMMAND + remoteFile;

            // Same steps as sendCheckedCommand: send, then read and check the reply.
            sendCommand(command);

            readAndCheckResponse();
        }

        // The returned stream wraps the shared dataConnection; the closing reply is not read here.
        return (new FtpBaseImplementation$DataConnectionInputStream(this, this.dataConnection));
    }

    public synchronized void download(OutputStream outputStream, String remoteFile, long offset) throws FtpException {
        // Stays -1 when the size query fails and errorOnSizeCommand is false; progress events then
        // carry -1 as the total.
        long fileSize = -1;


        try {
            // The size query is a separate command sent before the transfer starts, and it
            // replaces response.
            fileSize = getFileSize(remoteFile);
        } catch (FtpException e) {
            if (this.errorOnSizeCommand) {
                throw e;
            }
        }

        if (this.autoMode) {
            autoSelectTransferMode();
        }

        try {

            if (offset <= 0) {
                String command = RETRIEVE_COMMAND + remoteFile;

                openDataConnection(command);
            } else {
                openDataConnection(RESTART_COMMAND + offset);

                String command = RETRIEVE_COMMAND + remoteFile;
                sendCheckedCommand(command);
            }

            InputStream inputStream = this.dataConnection.getInputStream();
            long startingTime = System.currentTimeMillis();
            // Direction 1 marks a download; the count starts at offset, and fileSize is passed
            // along as the total for progress events.
            long transferred = transferData(inputStream, outputStream, 1, offset, fileSize);
            long elapsedTime = System.currentTimeMillis() - startingTime;

            fireEvent(new FtpDownloadEvent(this.ftp, remoteFile, this.currentDirectory, transferred, elapsedTime));
        } finally {
            // Same closing order as upload: the data connection is closed, then the final reply is
            // read when needed.
            this.dataConnection.close();

            if (isPreliminaryResponse()) {
                readAndCheckResponse();
            }
        }
    }

    public synchronized long getFileSize(String remoteFile) throws FtpException {
        String command = SIZE_COMMAND + remoteFile;

        sendCheckedCommand(command);

        // The second whitespace token is the size: a reply "213 4096" yields 4096.
        StringTokenizer tokenizer = new StringTokenizer(this.response);
        // A reply with a single token makes nextToken throw NoSuchElementException, which is not
        // an FtpException.
        tokenizer.nextToken();

        String sizeToken = tokenizer.nextToken();

        try {
            return (Long.parseLong(sizeToken));
        } catch (NumberFormatException e) {
            // A token that is not a number becomes an FtpException naming that token.
            throw new FtpException(INVALID_SIZE_MESSAGE + sizeToken);
        }
    }

    public synchronized Date getFileTimeStamp(String remoteFile) throws FtpException {
        String command = TIMESTAMP_COMMAND + remoteFile;

        sendCheckedCommand(command);

        // The second whitespace token is parsed with TIMESTAMP_FORMAT in the TIME_ZONE_ID zone.
        StringTokenizer tokenizer = new StringTokenizer(this.response);
        tokenizer.nextToken();

        String timeStampToken = tokenizer.nextToken();
        // A new formatter is made on each call, so no formatter is shared between calls or
        // threads.
        SimpleDateFormat format = new SimpleDateFormat(TIMESTAMP_FORMAT);
        format.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));

        try {
            return (format.parse(timeStampToken));
        } catch (ParseException e) {
            throw new FtpException(INVALID_TIMESTAMP_MESSAGE + timeStampToken);
        }
    }

    public synchronized void setFileModificationTime(String remoteFile, Date date) throws FtpException {
        // The date is formatted in the TIME_ZONE_ID zone and placed before the file name,
        // separated by one space.
        SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT);
        df.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        String newTimeStamp = df.format(date);
        String command = SET_MODIFICATION_TIME_COMMAND + newTimeStamp + " " + remoteFile;
        sendCheckedCommand(command);
    }

    public synchronized void setFileCreationTime(String remoteFile, Date date) throws FtpException {
        // Same layout as setFileModificationTime, sent with SET_CREATION_TIME_COMMAND.
        SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT);
        df.setTimeZone(TimeZone.getTimeZone(TIME_ZONE_ID));
        String newTimeStamp = df.format(date);
        String command = SET_CREATION_TIME_COMMAND + newTimeStamp + " " + remoteFile;
        sendCheckedCommand(command);
    }

    public synchronized void setFileTimeStamp(String remoteFile, Date date) throws FtpException {
        // Uses TIMESTAMP_COMMAND, the same command getFileTimeStamp queries with, here with a
        // timestamp argument before the file name.
        TimeZone tz = TimeZone.getTimeZone(TIME_ZONE_ID);
        SimpleDateFormat df = new SimpleDateFormat(TIMESTAMP_FORMAT);
        df.setTimeZone(tz);
        String newTimeStamp = df.format(date);
        String command = TIMESTAMP_COMMAND + newTimeStamp + " " + remoteFile;
        sendCheckedCommand(command);
    }

    public synchronized void deleteFile(String remoteFile) throws FtpException {
        String command = DELETE_COMMAND + remoteFile;

        // The delete event fires only after the server accepts the command.
        sendCheckedCommand(command);
        fireEvent(new FtpDeleteFileEvent(this, remoteFile, this.currentDirectory));
    }

    public synchronized void renameFile(String sourceName, String targetName) throws FtpException {
        // Two commands in order; if the first is refused it throws, the second is not sent and no
        // rename event fires.
        String command = RENAME_FROM_COMMAND + sourceName;

        sendCheckedCommand(command);

        command = RENAME_TO_COMMAND + targetName;

        sendCheckedCommand(command);
        fireEvent(new FtpRenameFileEvent(this, sourceName, targetName, this.currentDirectory));
    }

    public synchronized String getDirListingAsString(String path) throws FtpException {
        // A null or empty path sends LIST_COMMAND alone; otherwise a space and the path are added,
        // so "docs" becomes LIST_COMMAND + " docs".
        String command = LIST_COMMAND + ((path == null) ? "" : ((path.length() > 0) ? (" " + path) : ""));

        StringBuffer listing = new StringBuffer();

        try {
            openDataConnection(command);

            InputStream inputStream = this.dataConnection.getInputStream();
            InputStreamReader inputReader = getInputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputReader);

            String line = null;

            while ((line = reader.readLine()) != null) {
                // readLine removes whatever line ending arrived, so every line in the result ends
                // with lineTerminator.
                listing.append(line).append(lineTerminator);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            this.dataConnection.close();

            if (isPreliminaryResponse()) {
                readAndCheckResponse();
            }
        }

        return listing.toString();
    }

    /**
     * Lengths of the byte arrays InetAddress returns for IPv6 and IPv4; buildActiveAddressArgument
     * uses them to pick the address format.
     */
    private static final int IPV6_ADDRESS_LENGTH = 16;
    private static final int IPV4_ADDRESS_LENGTH = 4;

    public synchronized Vector getDirListing(String path) throws FtpException {
        String command = LIST_COMMAND + ((path == null) ? "" : ((path.length() > 0) ? (" " + path) : ""));

        Vector listing;

        try {
            openDataConnection(command);

            InputStream inputStream = this.dataConnection.getInputStream();
            InputStreamReader inputReader = getInputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputReader);

            // Uses the parser chosen at login or set by the caller, so the result depends on the
            // server type detected there.
            FtpFileParser parser = ftp.getFtpFileParser();
            listing = new Vector();

            Enumeration files = parser.parse(reader);

            while (files.hasMoreElements()) {
                listing.addElement(files.nextElement());
            }

            // The event gets an enumeration over the finished Vector, after the whole listing has
            // been read.
            fireEvent(new FtpListingEvent(this.ftp, listing.elements()));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            this.dataConnection.close();

            if (isPreliminaryResponse()) {
                readAndCheckResponse();
            }
        }
        return listing;
    }

    public FtpFile getMachineFileListing(String filename) throws FtpException {
        // Runs an MLSTRequest through a protocol interpreter built on this session, so it uses the
        // same control connection and response field.
        MLSTRequest request = new MLSTRequest();
        request.setFilename(filename);
        request.execute(new FtpProtocolInterpreter(this));
        return request.getFile();
    }

    public Vector getMachineDirListing(String path, final String filter) throws FtpException {
        // The filter is built first, so a bad pattern throws before any command is sent.
        FileNameFilter nameFilter = createNameFilter(filter);

        // The path is appended as given; unlike the LIST and name-list commands, no space is added
        // and a null or empty path is not dropped.
        String command = MACHINE_LIST_COMMAND + path;

        Vector listing;

        try {
            openDataConnection(command);

            InputStream inputStream = this.dataConnection.getInputStream();
            InputStreamReader inputReader = getInputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputReader);

            FtpFile file;
            listing = new Vector();

            Enumeration files = machineListingParser.parse(reader);

            while (files.hasMoreElements()) {
                file = (FtpFile) files.nextElement();
                // Only files whose names the filter accepts are kept, and the listing event
                // carries just those.
                if (nameFilter.accept(file.getFilename())) {
                    listing.addElement(file);
                }
            }

            fireEvent(new FtpListingEvent(this.ftp, listing.elements()));
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            this.dataConnection.close();

            if (isPreliminaryResponse()) {
                readAndCheckResponse();
            }
        }

        return listing;
    }

    public Vector getMachineDirListing(String path) throws FtpException {
        // A null filter means createNameFilter returns an AcceptAllFilter.
        return getMachineDirListing(path, null);
    }

    public Vector getFeatures() throws FtpException {
        FeatRequest request = new FeatRequest();
        request.execute(new FtpProtocolInterpreter(this));
        // The array from FeatRequest is copied into a new Vector, which loadFeatures stores.
        return new Vector(Arrays.asList(request.getFeatures()));
    }

    public synchronized Vector getNameListing(String path) throws FtpException {
        // Built the same way as the LIST command: a null or empty path is dropped, otherwise a
        // space and the path are added.
        String command = NAME_LIST_COMMAND + ((path == null) ? "" : ((path.length() > 0) ? (" " + path) : ""));

        Vector listing;

        try {
            openDataConnection(command);

            InputStream inputStream = this.dataConnection.getInputStream();
            InputStreamReader inputReader = getInputStreamReader(inputStream);
            BufferedReader reader = new BufferedReader(inputReader);

            String line = null;
            listing = new Vector();

            while ((line = reader.readLine()) != null) {
                // Each raw line becomes one element; no parser is applied.
                listing.addElement(line);
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            this.dataConnection.close();

            if (isPreliminaryResponse()) {
                readAndCheckResponse();
            }
        }

        return listing;
    }

    public synchronized String getDir() throws FtpException {
        sendCheckedCommand(PRINT_DIR_COMMAND);

        try {
            // The directory is cut from the reply between the positions found by indexOf and
            // lastIndexOf; any failure, such as an index out of range, becomes an FtpException
            // with DIR_PARSE_ERROR_MESSAGE.
            return (this.response.substring(this.response.indexOf("") + 1,
                    this.response.lastIndexOf("")));
        } catch (Exception e) {
            throw new FtpException(DIR_PARSE_ERROR_MESSAGE, e);
        }
    }

    public synchronized void setDir(String path) throws FtpException {
        String command = CHANGE_DIR_COMMAND + path;

        sendCheckedCommand(command);

        // The directory is read back from the server rather than taken from path, so a relative
        // path is stored in the form the server reports.
        this.currentDirectory = getDir();
        fireEvent(new FtpChangeDirEvent(this, this.currentDirectory));
    }

    public synchronized void dirUp() throws FtpException {
        sendCheckedCommand(CHANGE_TO_PARENT_COMMAND);

        // Same read-back as setDir, after moving to the parent.
        this.currentDirectory = getDir();
        fireEvent(new FtpChangeDirEvent(this, this.currentDirectory));
    }

    public synchronized void setErrorOnSizeCommand(boolean error) {
        this.errorOnSizeCommand = error;
    }

    public synchronized boolean getErrorOnSizeCommand() {
        return (this.errorOnSizeCommand);
    }

    public synchronized void makeDir(String dirName) throws FtpException {
        String command = MAKE_DIR_COMMAND + dirName;

        sendCheckedCommand(command);
        fireEvent(new FtpCreateDirEvent(this, dirName, this.currentDirectory));
    }

    public synchronized void deleteDir(String dirName, boolean recursive) throws FtpException {
        // The recursive branch hands the work to deleteDirRecursive and returns, so no
        // FtpDeleteDirEvent is fired from this method.
        if (recursive) {
            deleteDirRecursive(dirName);
            return;
        }
        String command = REMOVE_DIR_COMMAND + dirName;

        sendCheckedCommand(command);
        fireEvent(new FtpDeleteDirEvent(this, dirName, this.currentDirectory));
    }

    public synchronized String getSystemType() throws FtpException {
        sendCheckedCommand(SYSTEM_COMMAND);

        // Returns the text after the first space, trimmed: "200 ABC x" gives "ABC x"; a reply with
        // no space makes substring(-1) throw.
        return (this.response.substring(this.response.indexOf(" ")).trim());
    }

    public synchronized String noop() throws FtpException {
        sendCheckedCommand(NOOP_COMMAND);

        return (this.response);
    }

    public synchronized int getTransferMode() {
        // Reports 0 while autoMode is on, whatever mode the last type command set.
        return (this.autoMode ? 0 : this.transferMode);
    }

    public synchronized void setUseEPSV(final boolean useEPSV) {
        this.useEPSV = useEPSV;
    }

    public synchronized boolean getUseEPSV() {
        return useEPSV;
    }

    public synchronized boolean getUseEPRT() {
        return this.useEPRT;
    }

    public synchronized void setUseEPRT(boolean useEPRT) {
        this.useEPRT = useEPRT;
    }

    // modes: 0 = automatic, 1 = ASCII, 2 = binary
    public synchronized void setTransferMode(int mode) throws FtpException {
        // A type command is sent only when the mode changes, and the field is updated only after
        // the server accepts it; going from 2 to 1 sends ASCII_TYPE_COMMAND, and a second call
        // with 1 sends nothing.
        switch (mode) {
            case 2:
                if (this.transferMode == 2) {
                    return;
                }

                sendCheckedCommand(BINARY_TYPE_COMMAND);
                break;
            case 1:
                if (this.transferMode == 1) {
                    return;
                }

                sendCheckedCommand(ASCII_TYPE_COMMAND);
                break;
            case 0:
                // Auto mode is stored without a command; transferData copies raw bytes only for
                // mode 2, so the next transfer follows whatever mode is current.
                this.transferMode = mode;
                return;
            default:
                throw new FtpException(INVALID_TRANSFER_MODE_MESSAGE + mode);
        }

        this.transferMode = mode;
    }

    private synchronized void autoSelectTransferMode() throws FtpException {
        // The content type is guessed from targetFile's name; a primary type equal to
        // TEXT_CONTENT_TYPE picks mode 1, anything else mode 2, and the chosen mode stays in
        // transferMode afterwards.
        String mimeType = new MimetypesFileTypeMap().getContentType(this.targetFile);
        try {
            MimeType contentType = new MimeType(mimeType);
            String primaryType = contentType.getPrimaryType();
            boolean isText = primaryType.equals(TEXT_CONTENT_TYPE);

            if (isText) {
                if (this.transferMode != 1) {
                    setTransferMode(1);
                }
            } else {
                if (this.transferMode == 2) {
                    return;
                }

                setTransferMode(2);
            }
        } catch (Exception e) {
            // Both a bad MIME type string and a refused type command end up here, wrapped with
            // AUTO_MODE_ERROR_MESSAGE.
            throw new FtpException(AUTO_MODE_ERROR_MESSAGE, e);
        }
    }

    public synchronized boolean isPassive() {
        return (this.passive);
    }

    public synchronized void setPassive(final boolean passive) {
        this.passive = passive;
    }

    public synchronized void setSendBufferSize(int size) {
        // Passed straight to the data connection, which is the only one that carries file
        // contents.
        this.dataConnection.setSendBufferSize(size);
    }

    public synchronized void setReceiveBufferSize(int size) {
        this.dataConnection.setReceiveBufferSize(size);
    }

    public synchronized void setNATAddress(final String natAddress) throws FtpException {
        // isValidNatAddress is applied here and again in parseNatPassiveReply.
        if (!isValidNatAddress(natAddress)) {
            throw new FtpException(INVALID_NAT_ADDRESS_MESSAGE);
        }

        this.natAddress = natAddress;
    }

    public synchronized void setCompression(boolean compression) {
        this.compression = compression;
    }

    public synchronized boolean getCompression() {
        return (this.compression);
    }

    public synchronized int getResponseCode() {
        try {
            // The first three characters read as a number: "230 ok" gives 230; a reply shorter
            // than three characters or not numeric gives -1 instead of throwing.
            return Integer.parseInt(this.response.substring(0, 3));
        } catch (Exception e) {
            return (-1);
        }
    }

    public synchronized int getDataPort() {
        return (this.dataPort);
    }

    public synchronized void setConnectBeforeCommand(boolean connectBeforeCommand) {
        this.connectBeforeCommand = connectBeforeCommand;
    }

    public synchronized boolean getConnectBeforeCommand() {
        return (this.connectBeforeCommand);
    }

    public synchronized void setDataPort(int dataPort) {
        this.dataPort = dataPort;
    }

    public synchronized int getDataPortStart() {
        return (this.dataPortStart);
    }

    public synchronized int getDataPortEnd() {
        return (this.dataPortEnd);
    }

    public synchronized void setDataPortStart(int port) {
        // Both bounds start at 0, so setDataPortStart(1000) first throws; set the end first:
        // setDataPortEnd(2000) and then setDataPortStart(1000) succeed.
        if (port > this.dataPortEnd) {
            throw new IllegalArgumentException(INVALID_PORT_START_MESSAGE);
        }

        this.dataPortStart = port;
    }

    public synchronized void setDataPortEnd(int port) {
        // Checked against the current start, so raise the end before raising the start.
        if (port < this.dataPortStart) {
            throw new IllegalArgumentException(INVALID_PORT_END_MESSAGE);
        }

        this.dataPortEnd = port;
    }

    private synchronized void authenticate() throws FtpException {
        String command = USER_COMMAND + this.user;

        // The user name is sent and must not draw an error reply.
        sendCheckedCommand(command);

        int responseCode;

        try {
            // getResponseCode returns -1 instead of throwing, and any code other than 230 leads on
            // to the password step.
            responseCode = getResponseCode();
        } catch (Exception e) {
            throw new FtpException(LOGIN_ERROR_MESSAGE + this.response);
        }

        // A 230 reply to the user command means the password is not sent; without a password
        // nothing more is sent for it.
        if ((responseCode != 230) && (this.password != null)) {
            command = PASSWORD_COMMAND + this.password;

            sendCheckedCommand(command);
        }

        // The account is sent whenever one is set, after the password step.
        if (this.account != null) {
            command = ACCOUNT_COMMAND + this.account;

            sendCheckedCommand(command);
        }
    }

    public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException {
        // Old and new password go in one command, joined by CHANGE_PASSWORD_SEPARATOR.
        String command = CHANGE_PASSWORD_COMMAND + oldPassword + CHANGE_PASSWORD_SEPARATOR + "" + newPassword + "";
        sendCheckedCommand(command);
    }

    private void closeControlConnection() {
        try {
            // A failed quit is ignored so that the socket below is closed in every case.
            sendCheckedCommand(QUIT_COMMAND);
        } catch (Exception e) {
        }

        this.controlConnection.close();
        // The streams are dropped together with the connection; initStreams on the next connect
        // makes new ones.
        this.controlReader = null;
        this.controlWriter = null;
    }

    public void sendCommand(String command) throws FtpException {
        // Fails fast with NOT_CONNECTED_MESSAGE before anything is checked or written.
        checkConnectionOpen();

        // a line break inside a command would let it carry further commands
        if ((command != null) && ((command.indexOf('\r') != -1) || (command.indexOf('\n') != -1))) {
            throw new FtpException("Command must not contain line breaks");
        }

        // Listeners see the command before it is written; the password masking below applies only
        // to debugPrint.
        this.fireEvent(new FtpCommandEvent(this.ftp, command));

        try {
            this.controlWriter.write(command + lineTerminator);
            this.controlWriter.flush();
        } catch (IOException e) {
            // A write or flush failure is reported as a lost connection, not as a plain
            // FtpException.
            throw new FtpConnectionLostException(e.getMessage(), e);
        }

        String loggedCommand = command;

        // Masks only a command that equals PASSWORD_COMMAND plus the stored password exactly.
        if ((this.password != null) && (PASSWORD_COMMAND + this.password).equals(command)) {
            loggedCommand = PASSWORD_COMMAND + "********";
        }

        debugPrint(loggedCommand);
    }

    private void sendCheckedCommand(String command) throws FtpException {
        // Send, then read and check one reply; most commands in this class go through here.
        sendCommand(command);
        readAndCheckResponse();
    }

    private void negotiateCompression() throws FtpException {
        // Compression is turned on only when the feature is listed and the command succeeds; a
        // refused command throws out of connect before setCompression is reached.
        if (isFeatureSupported(COMPRESSION_COMMAND)) {
            sendCommand(COMPRESSION_COMMAND);
            readAndCheckResponse();
            this.dataConnection.setCompression(true);
        } else {
            this.dataConnection.setCompression(false);
        }
    }

    private void readAndCheckResponse() throws FtpException {
        readResponse();

        if (isErrorResponse()) 
        {
            // The whole reply text becomes the exception message, so callers can read the server's
            // reason from it.
            throw new FtpException(this.response);
        }
    }

    public void readResponse() throws FtpException {
        // Cleared first, so an I/O failure before the assignment below leaves response empty.
        this.response = "";

        String line = null;
        StringBuffer responseBuffer = new StringBuffer();

        try
        {
            line = this.controlReader.readLine();

            // skip empty lines ahead of the reply
            boolean blank = (line != null) && line.trim().equals("");

            while (blank) {
                line = this.controlReader.readLine();
                // Later lines are skipped only when they are exactly empty, while the first line
                // is trimmed before its test.
                blank = (line != null) && line.equals("");
            }

            debugPrint(line);

            // At end of stream line is null, nothing is appended, and response becomes empty
            // without an exception.
            if (line != null) 
            {
                responseBuffer.append(line).append(lineTerminator);
            }

            // A fourth character of '-', as in "211-list follows", starts a reply that spans
            // several lines.
            if (isMultiLineStart(line)) 
            {
                readMultiLineResponse(responseBuffer);
            }
        } 
        catch (IOException e) 
        {
            throw new FtpConnectionLostException(e.getMessage(), e);
        }

        this.response = responseBuffer.toString();
        // Listeners get the complete reply, including every line of a multi-line one.
        fireEvent(new FtpResponseEvent(this.ftp, this.response));
    }

    private void initStreams() throws FtpException {
        try {
            InputStream inputStream = this.controlConnection.getInputStream();
            OutputStream outputStream = this.controlConnection.getOutputStream();

            // encodingWire sets the charset for both directions; when it is null the platform
            // default charset is used.
            if (this.encodingWire != null) {
                this.controlReader = new BufferedReader(new InputStreamReader(inputStream, this.encodingWire));
                this.controlWriter = new BufferedWriter(new OutputStreamWriter(outputStream, this.encodingWire));

            } else {
                this.controlReader = new BufferedReader(new InputStreamReader(inputStream));
                this.controlWriter = new BufferedWriter(new OutputStreamWriter(outputStream));
            }
        } catch (UnsupportedEncodingException e) {
            // An unknown encoding name becomes an FtpException before any reply is read.
            throw new FtpException(e.getMessage(), e);
        }
    }

    private long transferData(InputStream inputStream, OutputStream outputStream, int direction, long offset,
                              long length) throws FtpException {
        // The wrappers are not closed here; callers close the data connection itself in their
        // finally blocks.
        BufferedInputStream in = new BufferedInputStream(inputStream);
        BufferedOutputStream out = new BufferedOutputStream(outputStream);

        try {
            // Mode 2 copies bytes unchanged; every other mode, 0 included, goes through
            // line-ending and byte conversion.
            return (this.transferMode == 2) ? copyStreamWithProgress(in, out, direction, offset, length)
                    : transferAsciiData(in, out, direction, offset, length);

        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    private long copyStreamWithProgress(BufferedInputStream in, BufferedOutputStream out, int direction, long offset,
                                        long length) throws IOException {
        // Counts from offset, so progress and the returned total include bytes sent before a
        // restart.
        long transferred = offset;
        byte[] buf = new byte[this.blockSize];
        int bs;
        while ((bs = in.read(buf)) != -1) {
            // Checked after a read, so the block just read is dropped when the transfer is
            // interrupted.
            if (this.interrupted) {
                break;
            }
            out.write(buf, 0, bs);
            // Flushed after every block so the data connection receives data as it is read.
            out.flush();

            transferred += bs;

            // With listeners, reads of 4096, 4096 and 1808 bytes from offset 0 report 4096, 8192
            // and 10000.
            if (hasListeners()) {
                fireEvent(new FtpProgressEvent(this.ftp, this.targetFile, this.targetPath, direction,
                        transferred, length));
            }
        }

        return transferred;
    }

    private long transferAsciiData(BufferedInputStream in,
                                   BufferedOutputStream out, int direction, long offset, long length)
            throws IOException, FtpException {
        long transferred = offset;

        // The local line ending comes from the system property named by LINE_SEPARATOR_PROPERTY;
        // lineTerminator is the wire side.
        String localLineTerminator = System.getProperties()
                .getProperty(LINE_SEPARATOR_PROPERTY);

        byte[] sourceLineTerminator = null;
        byte[] targetLineTerminator = null;

        // direction 0 is an upload, any other value a download
        if (direction == 0) {
            sourceLineTerminator = localLineTerminator.getBytes();
            targetLineTerminator = lineTerminator.getBytes();
        } else {
            sourceLineTerminator = lineTerminator.getBytes();
            targetLineTerminator = localLineTerminator.getBytes();
        }

        // Counts how many bytes of the source line ending have matched so far.
        int idx = 0;

        byte[] buf = new byte[this.blockSize];
        ByteArrayOutputStream bout = new ByteArrayOutputStream();

        // Converted output is held in bout and written only once transferred reaches this mark,
        // which starts one block past offset.
        long nextProgress = transferred + this.blockSize;

        int bs = 0;

        while ((bs = in.read(buf)) != -1) {
            if (this.interrupted) {
                break;
            }

            for (int i = 0; i < bs; i++) {
                byte b = buf[i];
                // If the source ending were the two bytes X Y and the target Z, the input X Y q
                // gives Z q and transferred grows by 1 for Z and 1 for q.
                if (b == sourceLineTerminator[idx]) {
                    idx++;

                    if (idx == sourceLineTerminator.length) {
                        bout.write(targetLineTerminator);

                        // transferred counts output bytes, so a line ending that changes length
                        // moves the total by the target length.
                        transferred += targetLineTerminator.length;
                        idx = 0;
                    }
                } else {
                    // A broken partial match writes the matched bytes unchanged, and then the
                    // current byte without encoding conversion: the input X q gives X q.
                    if (idx > 0) {
                        bout.write(sourceLineTerminator, 0, idx);

                        transferred += idx;
                        idx = 0;
                    } else if (direction == 0) {
                        // Uploads map each byte from the disk encoding to the wire encoding,
                        // downloads the other way; convertByte works one byte at a time.
                        buf[i] = (byte) convertByte(buf[i], getDiskEncoding(), getWireEncoding());
                    } else {
                        buf[i] = (byte) convertByte(buf[i], getWireEncoding(), getDiskEncoding());
                    }

                    bout.write(buf[i]);
                    transferred++;
                }
            }

            // Below the mark, the block stays buffered and no progress event fires.
            if (transferred < nextProgress) {
                continue;
            }

            byte[] bdata = bout.toByteArray();

            out.write(bdata);
            out.flush();

            bout.reset();

            if (hasListeners()) {
                fireEvent(new FtpProgressEvent(this.ftp, this.targetFile, this.targetPath, direction,
                        transferred, length));

                // The mark moves on only when listeners exist; without them, every block after the
                // first mark is written straight through.
                nextProgress = transferred + this.blockSize;
            }
        }

        // Whatever is still buffered after the last read is written here, followed by a final
        // progress event.
        byte[] bdata = bout.toByteArray();

        if ((bdata != null) && (bdata.length > 0)) {
            out.write(bdata);
            bout.reset();
        }

        out.flush();

        fireEvent(new FtpProgressEvent(this.ftp, this.targetFile, this.targetPath, direction, transferred,
                length));

        return (transferred);
    }

    public InputStream getDataInputStream() throws FtpException {
        // Returns the stream of the shared data connection; openDataConnection has to run first.
        return (this.dataConnection.getInputStream());
    }

    public void openDataConnection(String command) throws FtpException {
        if (this.passive) {
            try {
                // Sends EPSV_COMMAND or PASV_COMMAND; if that throws, passive stays off and the
                // recursive call sets up an active connection instead.
                negotiateExtendedPassive();
            } catch (FtpException e) {
                this.passive = false;
                openDataConnection(command);
            }

            // Reached after the active-mode call above has done all the work.
            if (!this.passive) {
                return;
            }

            // Parses the passive reply still in response; nothing may be sent between the
            // negotiation and this line.
            String[] passiveAddr = parseDataAddressReply(this.response);
            // Peer address of the control socket, used as the passive host for plain replies and
            // as the fallback host further down.
            String serverBase = ((SocketConnection) this.controlConnection).
                    getSocket().getInetAddress().getHostAddress();

            // a plain PASV reply names a host; data connections go to the host of the control connection
            String passiveHost = (this.useEPSV || TextUtils.isNotEmpty(this.natAddress))
                    ? joinHostParts(passiveAddr) : serverBase;

            Exception ce = null;

            // With connectBeforeCommand false, the transfer command is sent and its reply checked
            // before the data socket is opened.
            if (!this.connectBeforeCommand) {
                sendCheckedCommand(command);
            }

            try {
                if (this.proxyHostname == null) {
                    // dataHostOverride, when set by an earlier fallback, wins over the host taken
                    // from the reply.
                    this.dataConnection.openOutgoing((this.dataHostOverride != null ? this.dataHostOverride
                            : passiveHost), parsePassivePort(passiveAddr), this.timeout, this.linger);
                } else {
                    this.dataConnection.openOutgoing((this.dataHostOverride != null ? this.dataHostOverride
                                    : passiveHost), parsePassivePort(passiveAddr), this.timeout,
                            this.linger, this.proxyHostname, this.proxyPort, this.proxyUsername, this.proxyPassword,
                            this.proxyType);
                }

                if (!this.connectBeforeCommand) {
                    return;
                }

                // With connectBeforeCommand true, the command goes out only after the data socket
                // is open, so a refused connection leaves the server without the transfer command.
                sendCheckedCommand(command);

                return;
            } catch (Exception e) {
                ce = e;
            }

            // the server may have announced an address that cannot be reached; retry with its control address
            if (!serverBase.equals(passiveHost)) {
                // The override is set before the retry and stays in place even if the retry
                // throws, until the next connect.
                this.dataHostOverride = serverBase;

                String message = DATA_CONNECTION_ERROR_MESSAGE + passiveHost
                        + DATA_CONNECTION_RETRY_MESSAGE + serverBase;
                debugPrint(message);

                // The retry connects directly to the control host and does not pass the proxy
                // settings.
                this.dataConnection.openOutgoing(serverBase, parsePassivePort(passiveAddr), this.timeout,
                        this.linger);
                // With connectBeforeCommand false the command was already sent above, so it is not
                // sent again.
                if (this.connectBeforeCommand) {
                    sendCheckedCommand(command);
                }
                return;
            }
            // Reached when the announced host already equals the control host, so there is nothing
            // else to try.
            throw new FtpException(DATA_CONNECTION_ERROR_MESSAGE + passiveHost, ce);
        } 


        // Active mode: a listening socket is prepared in the configured range first, so its port
        // can be announced.
        this.dataConnection.prepareIncoming(this.dataPortStart, this.dataPortEnd, this.timeout);

        setupActiveDataPort();

        // The transfer command must be accepted before openIncoming waits for the server to
        // connect.
        sendCheckedCommand(command);

        this.dataConnection.openIncoming(this.timeout, this.linger);
    }

    private void setupActiveDataPort() throws FtpException {
        if (this.useEPRT) {
            // EPRT is used only if requested and listed; clearing useEPRT keeps later transfers on
            // the PORT command.
            this.useEPRT = isFeatureSupported(EPRT_FEATURE);
        }

        String portArgument = buildActiveAddressArgument();
        if (this.useEPRT) {
            sendEprtCommand(portArgument);
        } else {
            sendPortCommand(portArgument);
        }
    }

    private void sendEprtCommand(String portArgument) throws FtpException {
        sendCheckedCommand(EPRT_COMMAND + portArgument);
    }

    private void sendPortCommand(String portArgument) throws FtpException {
        sendCheckedCommand(PORT_COMMAND + portArgument);
    }

    private String buildActiveAddressArgument() throws FtpException {
        String portArgument = "";
        // IPv6 needs EPRT and throws otherwise; IPv4 uses EPRT or PORT depending on useEPRT.
        byte[] b = getLocalAddressBytes();

        int bufLength = b.length;
        if (bufLength == IPV6_ADDRESS_LENGTH && !this.useEPRT) {
            throw new FtpException(IPV6_REQUIRES_EPRT_MESSAGE);
        } else if (bufLength == IPV6_ADDRESS_LENGTH && this.useEPRT) {
            portArgument = formatLongPortArgument(b);
        } else if (bufLength == IPV4_ADDRESS_LENGTH && this.useEPRT) {
            portArgument = formatEprtArgument(b);
        } else if (bufLength == IPV4_ADDRESS_LENGTH && !this.useEPRT) {
            portArgument = formatPortArgument(b);
        }
        return portArgument;
    }

    private String formatPortArgument(byte[] b) {
        String arg = "";

        for (int i = 0; i < b.length; i++) {
            // Each address byte is read as unsigned, so a byte 0xC0 becomes 192, not -64.
            arg += (b[i] & 0xff) + "";
        }

        int localServerPort = ((SocketConnection)
                this.dataConnection).getServerSocket().getLocalPort();

        // The listening port is split into high and low bytes: 50000 gives 195 and 80, since 195 *
        // 256 + 80 = 50000.
        arg += (Integer.toString((localServerPort >> 8) & 0xff) + "")
                + Integer.toString(localServerPort & 0xff);
        return arg;
    }

    private String formatEprtArgument(byte[] b) {
        String arg = "";

        for (int i = 0; i < b.length; i++) {
            arg += (b[i] & 0xff) + "";
        }
        // Drops the last character of the joined address before the prefix and port are added.
        arg = arg.substring(0, arg.length() - 1);
        arg = EPRT_IPV4_PREFIX + arg + "" + getLocalServerPort() + "";
        return arg;
    }

    private String formatLongPortArgument(byte[] b) {
        String arg = "";
        int i = 0;
        while (i < b.length) {
            // Each byte becomes two hex digits padded with a leading zero: adding 256 and dropping
            // the first digit turns 0x0a into "10a" and then "0a", and 0xff into "ff".
            String highByte = Integer.toString((b[i] & 0xff) + 256, 16).substring(1);
            String lowByte = Integer.toString((b[i + 1] & 0xff) + 256, 16).substring(1);
            arg += highByte + lowByte + "";
            // Bytes are taken two at a time, which the 16-byte length of an IPv6 address allows.
            i += 2;
        }
        arg = arg.substring(0, arg.length() - 1);
        arg = EPRT_IPV6_PREFIX + arg + "" + getLocalServerPort() + "";
        return arg;
    }

    private int getLocalServerPort() {
        int localServerPort = ((SocketConnection)
                this.dataConnection).getServerSocket().getLocalPort();

        String highByte = Integer.toString((localServerPort >> 8) & 0xff);
        String lowByte = Integer.toString(localServerPort & 0xff);
        // Splitting into high and low bytes and recombining gives back the port for any value from
        // 0 to 65535: 50000 becomes 195 * 256 + 80 = 50000.
        return Integer.parseInt(highByte) * 256 + Integer.parseInt(lowByte);
    }

    private byte[] getLocalAddressBytes() throws FtpException {
        try {
            // A configured port address is resolved and used; otherwise the local address of the
            // control socket is announced, the interface the server already reaches.
            if (getPortAddress() != null) {
                return InetAddress.getByName(getPortAddress()).getAddress();
            }

            return ((SocketConnection)
                    this.controlConnection).getSocket().getLocalAddress().getAddress();
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void closeDataConnection() {
        this.dataConnection.close();
    }

    private String joinHostParts(final String[] parts) {
        // Uses only the first four parts; the port parts after them are read by parsePassivePort.
        return parts[0] + "" + parts[1] + "" + parts[2] + ""
                + parts[3];
    }

    private String[] tokenizeToArray(final StringTokenizer tokenizer) {
        // Sized from countTokens before any token is taken, so the array matches the token count
        // exactly.
        String[] tokens = new String[tokenizer.countTokens()];

        for (int i = 0; tokenizer.hasMoreTokens(); i++) {
            tokens[i] = tokenizer.nextToken();
        }

        return (tokens);
    }

    private boolean isValidNatAddress(final String natAddress) {
        StringTokenizer tokenizer = new StringTokenizer(natAddress, "");
        // every address is accepted; the token count does not change the result
        boolean valid = true;
        if (tokenizer.countTokens() == 4) {
            valid = true;
        }
        return valid;
    }

    private int parsePassivePort(final String[] passiveAddr) {
        // EPSV replies give the port whole at index 4; other replies give it as two bytes, so
        // "195" and "80" make 195 * 256 + 80 = 50000. Index 4 holds the port only when four host
        // parts come before it.
        return (this.useEPSV) ? Integer.parseInt(passiveAddr[4]) : (Integer.parseInt(passiveAddr[4])
                * 256 + Integer.parseInt(passiveAddr[5]));
    }

    private String[] parseDataAddressReply(String response) throws FtpException {
        String[] parts = null;

        // Three ways to parse: EPSV, then a set NAT address, then a plain passive reply.
        if (this.useEPSV) {
            parts = parseExtendedPassiveReply(response);
        } else if (TextUtils.isNotEmpty(this.natAddress)) {
            parts = parseNatPassiveReply(response);
        } else {
            int firstIndex = response.indexOf("");
            StringTokenizer tokenizer;

            if (firstIndex == -1) {
                tokenizer = new StringTokenizer(extractArgument(response), "");
            } else {
                int endIndex = response.indexOf("", firstIndex);
                tokenizer = new StringTokenizer(response.substring(firstIndex + 1, endIndex), "");
            }

            int tokenCount = tokenizer.countTokens();

            // Fewer than six tokens cannot hold four host parts and two port bytes.
            if (tokenCount < 6) {
                throw new FtpException(INVALID_PASSIVE_REPLY_MESSAGE);
            }

            parts = new String[tokenCount];

            for (int i = 0; i < parts.length; i++) {
                parts[i] = tokenizer.nextToken();
            }
        }

        return (parts);
    }

    private String[] parseNatPassiveReply(String response) throws FtpException {
        if (!isValidNatAddress(this.natAddress)) {
            throw new FtpException(INVALID_NAT_ADDRESS_MESSAGE);
        }

        // The NAT address supplies the host parts; only the last two reply tokens are kept as the
        // port bytes, so NAT parts a, b, c, d and a reply ending in 195 and 80 give a, b, c, d,
        // 195, 80.
        StringTokenizer natTokenizer = new StringTokenizer(this.natAddress, "");
        int firstIndex = response.indexOf("");
        int endIndex = response.indexOf("");
        String[] tokens = tokenizeToArray(new StringTokenizer(response.substring(firstIndex + 1, endIndex),
                ""));

        int natCount = natTokenizer.countTokens();
        String[] parts = new String[natCount + 2];

        int i;

        for (i = 0; i < natCount; i++) {
            parts[i] = natTokenizer.nextToken();
        }

        parts[i] = tokens[tokens.length - 2];
        parts[(i + 1)] = tokens[tokens.length - 1];

        return (parts);
    }

    private String[] parseExtendedPassiveReply(String response) throws FtpException {
        int firstIndex;
        int endIndex;

        if (response.indexOf("") != -1) {
            firstIndex = response.indexOf("");
            endIndex = response.indexOf("");
        } else if (response.indexOf("") != -1) {
            firstIndex = response.indexOf("");
            endIndex = response.length();
        } else {
            throw new FtpException(INVALID_EPSV_REPLY_MESSAGE);
        }

        String rawIP = response.substring(firstIndex + 1, endIndex);

        // The port is the first token of the cut part of the reply; the host parts come from the
        // control socket's peer, so an EPSV data connection always targets the control host.
        String epsvPort = new StringTokenizer(rawIP, "").nextToken();
        String peerIP = ((SocketConnection) this.controlConnection).getSocket().getInetAddress().getHostAddress();
        StringTokenizer peerIPAddress = new StringTokenizer(peerIP, "");
        int peerCount = peerIPAddress.countTokens();
        // Host parts plus one slot for the port, which goes at index peerCount.
        String[] parts = new String[peerCount + 1];
        int i = 0;
        for (i = 0; i < peerCount; i++) {
            parts[i] = peerIPAddress.nextToken();
        }

        parts[i] = epsvPort;

        return parts;
    }

    private String extractArgument(String response) throws FtpException {
        StringTokenizer tokenizer = new StringTokenizer(response, " ");

        // The reply has to split into exactly two space-separated tokens; the second is returned
        // as the argument.
        if (tokenizer.countTokens() != 2) {
            throw new FtpException(INVALID_REPLY_MESSAGE);
        }

        tokenizer.nextToken();
        return (tokenizer.nextToken());
    }

    private void checkConnectionOpen() throws FtpException {
        if (!this.controlConnection.isOpen()) {
            throw new FtpException(NOT_CONNECTED_MESSAGE);
        }
    }

    private boolean isMultiLineStart(String response) {
        // "123-text" starts a multi-line reply; "123 text", anything of three characters or fewer,
        // and null do not.
        return ((response != null) && (response.length() > 3) && (response.charAt(3) == '-'));
    }

    private void readMultiLineResponse(StringBuffer buffer) throws IOException {
        // The code of the first line plus a space marks the end: the lines "211-a", "x" and "211
        // End" are all read, and a line with another code does not end the reply.
        String firstCode = buffer.toString().substring(0, 3);
        String start = new StringBuffer().append(firstCode).append(" ").toString();
        String line;
        String prev = null;

        while ((prev == null) || (!prev.startsWith(start))) {
            line = this.controlReader.readLine();

            // The end of the stream stops the loop and returns what was read so far, without an
            // exception.
            if (line == null) {
                break;
            }

            prev = line;

            debugPrint(line);
            buffer.append(line).append(lineTerminator);
        }
    }

    private boolean isPreliminaryResponse() {
        return (this.response.startsWith(""));
    }

    private void negotiateExtendedPassive() throws FtpException {
        // EPSV is used only if requested and listed in the features; clearing useEPSV keeps later
        // transfers on PASV.
        if (this.useEPSV) {
            this.useEPSV = isFeatureSupported(EPSV_COMMAND);
        }
        if (this.useEPSV) {
            trySendEpsv();
        } else {
            sendPasvCommand();
        }
    }

    private void trySendEpsv() throws FtpException {
        try {
            if (this.useEPSV) {
                sendCheckedCommand(EPSV_COMMAND);
            }
        } catch (FtpException e) {
            // A refused EPSV turns EPSV off for good and falls back to PASV; if PASV throws as
            // well, openDataConnection switches to active mode.
            this.useEPSV = false;
            sendPasvCommand();
        }
    }

    private void sendPasvCommand() throws FtpException {
        sendCheckedCommand(PASV_COMMAND);
    }

    private boolean isErrorResponse() {
        return (this.response.startsWith("") || this.response.startsWith(""));
    }

    private int convertByte(int b, String localEncoding, String remoteEncoding) throws IOException {
        // Returns b unchanged when either encoding is missing or empty, or when both name the same
        // charset ignoring case.
        if (localEncoding == null) {
            return (b);
        }

        if (remoteEncoding == null) {
            return (b);
        }

        if ((localEncoding.length() == 0) || (remoteEncoding.length() == 0)) {
            return (b);
        }

        if (localEncoding.equalsIgnoreCase(remoteEncoding)) {
            return (b);
        }

        byte[] buf = new byte[1];
        buf[0] = (byte) b;

        // The single byte is decoded alone and re-encoded, and only the first byte of the result
        // is kept, so a byte that belongs to a multi-byte character cannot be mapped correctly.
        String str = new String(buf, localEncoding);
        byte[] tmp = str.getBytes(remoteEncoding);

        return (tmp[0]);
    }

    private FileNameFilter createNameFilter(String filter) throws FtpException {
        FileNameFilter nameFilter;

        try {
            // Any error from the factory, such as a bad pattern, becomes an FtpException with the
            // same message.
            if (TextUtils.isNotEmpty(filter)) {
                nameFilter = nameFilterFactory.create(filter);
            } else {
                nameFilter = new AcceptAllFilter();
            }

            return nameFilter;
        } catch (Exception e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    // the constant strings are stored XOR-scrambled with a five byte key
    private static String decode(String value) {
        char[] chars = value.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 118;
                    break;
                case 1:
                    key = 31;
                    break;
                case 2:
                    key = 126;
                    break;
                case 3:
                    key = 126;
                    break;
                default:
                    key = 36;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interned, so equal decoded constants share one String instance.
        return new String(chars).intern();
    }

    static {
        // Runs once when the class is loaded and sets every command and message constant before
        // any instance is made; the shared parser and filter factory are created at the end.
        lineTerminator = decode("");

        NOT_CONNECTED_MESSAGE = decode("");
        RETRIEVE_COMMAND = decode("");
        RESTART_COMMAND = decode("");
        APPEND_COMMAND = decode("");
        REMOTE_NAME_MESSAGE = decode("");
        STORE_COMMAND = decode("");
        PRINT_DIR_COMMAND = decode("");
        DIR_PARSE_ERROR_MESSAGE = decode("");
        NAME_LIST_COMMAND = decode("");
        DATA_CONNECTION_ERROR_MESSAGE = decode("");
        DATA_CONNECTION_RETRY_MESSAGE = decode("");
        PASSWORD_COMMAND = decode("");
        ACCOUNT_COMMAND = decode("");
        USER_COMMAND = decode("");
        LOGIN_ERROR_MESSAGE = decode("");
        INVALID_TRANSFER_MODE_MESSAGE = decode("");
        ASCII_TYPE_COMMAND = decode("");
        BINARY_TYPE_COMMAND = decode("");
        RENAME_TO_COMMAND = decode("");
        RENAME_FROM_COMMAND = decode("");

        SYSTEM_COMMAND = decode("");
        REMOVE_DIR_COMMAND = decode("");
        EPRT_COMMAND = decode("");
        PORT_COMMAND = decode("");
        NOOP_COMMAND = decode("");
        MAKE_DIR_COMMAND = decode("");
        LIST_COMMAND = decode("");
        SET_CREATION_TIME_COMMAND = decode("");
        TIMESTAMP_FORMAT = decode("");
        COMPRESSION_COMMAND = decode("");

        DELETE_COMMAND = decode("");
        INVALID_PASSIVE_REPLY_MESSAGE = decode("");
        QUIT_COMMAND = decode("");
        INVALID_REPLY_MESSAGE = decode("");
        EPSV_COMMAND = decode("");
        CHANGE_DIR_COMMAND = decode("");
        INVALID_NAT_ADDRESS_MESSAGE = decode("");
        PASV_COMMAND = decode("");
        CHANGE_PASSWORD_SEPARATOR = decode("");
        CHANGE_PASSWORD_COMMAND = decode("");
        IPV6_REQUIRES_EPRT_MESSAGE = decode("");

        EPRT_IPV6_PREFIX = decode("");
        INVALID_EPSV_REPLY_MESSAGE = decode("");
        INVALID_PORT_START_MESSAGE = decode("");
        SET_MODIFICATION_TIME_COMMAND = decode("");
        INVALID_PORT_END_MESSAGE = decode("");
        TIME_ZONE_ID = decode("");
        TIMESTAMP_COMMAND = decode("");
        EPRT_FEATURE = decode("");
        LINE_SEPARATOR_PROPERTY = decode("");
        TEXT_CONTENT_TYPE = decode("");

        AUTO_MODE_ERROR_MESSAGE = decode("");
        INVALID_TIMESTAMP_MESSAGE = decode("");
        MACHINE_LIST_COMMAND = decode("");
        STORE_UNIQUE_COMMAND = decode("");
        STORE_UNIQUE_NAME_COMMAND = decode("");
        SIZE_COMMAND = decode("");
        INVALID_SIZE_MESSAGE = decode("");
        EPRT_IPV4_PREFIX = decode("");
        CHANGE_TO_PARENT_COMMAND = decode("");
        VMS_SYSTEM_ID = decode("");

        NT_SYSTEM_ID = decode("");
        AS400_SYSTEM_ID = decode("");
        UNIX_SYSTEM_ID = decode("");

        machineListingParser = new MLSDParser();
        nameFilterFactory = new PatternFilterFactory();
    }
}
