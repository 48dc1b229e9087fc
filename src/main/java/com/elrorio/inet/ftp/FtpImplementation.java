package com.elrorio.inet.ftp;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.util.Date;
import java.util.Vector;

/**
 * Abstract base class that handles state variables and actions for a specific
 * implementation of the FTP protocol.
 */

public abstract class FtpImplementation {

    protected static final int DEFAULT_TIMEOUT = 30000;
    protected static final int DEFAULT_FTP_PORT = 21;
    protected static final int DEFAULT_SFTP_PORT = 22;

    private static final int DEFAULT_BLOCK_SIZE = 8192;
    private static final int DEFAULT_LINGER = -1;
    private Vector listeners;
    protected Ftp ftp;
    protected int timeout;
    protected int linger;
    protected int blockSize;
    protected String host;
    protected String portAddress;
    protected int port;
    protected String user;
    protected String password;
    protected String account;
    protected String encoding;
    protected volatile boolean interrupted;
    protected String targetFile;
    protected String targetPath;
    protected boolean debug;
    protected PrintStream debugStream;
    protected boolean autoMode;
    protected String encodingWire;
    protected String encodingDisk;

    private static final int DEFAULT_PROXY_PORT = 1080;
    private static final String DEFAULT_PROXY_TYPE;
    protected String proxyUsername;
    protected String proxyPassword;
    protected String proxyHostname;
    protected int proxyPort;
    protected String proxyType;
    private static String[] strings;

    // Strings are stored XOR-obfuscated and decoded at class load.
    static {
        String[] decoded = new String[5];
        DEFAULT_PROXY_TYPE = decode("");
        decoded[0] = decode("");
        decoded[1] = decode("");
        decoded[2] = decode("");
        decoded[3] = decode("");
        decoded[4] = decode("");
        strings = decoded;
    }

    private static String decode(String encoded) {
        char[] chars = encoded.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            switch (i % 5) {
                case 0:
                    key = 7;
                    break;
                case 1:
                    key = 40;
                    break;
                case 2:
                    key = 97;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 71;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        return new String(chars).intern();
    }

    /**
     * Create a new instance with default values
     */

    public FtpImplementation() {
        listeners = new Vector();
        ftp = null;
        timeout = DEFAULT_TIMEOUT;
        linger = DEFAULT_LINGER;
        blockSize = DEFAULT_BLOCK_SIZE;
        host = null;
        portAddress = null;
        port = 0;
        user = null;
        password = null;
        account = null;
        encoding = null;
        interrupted = false;
        targetFile = null;
        targetPath = null;
        debug = false;
        debugStream = System.out;
        autoMode = false;
        encodingWire = null;
        encodingDisk = null;
        proxyUsername = null;
        proxyPassword = null;
        proxyHostname = null;
        proxyPort = DEFAULT_PROXY_PORT;
        proxyType = DEFAULT_PROXY_TYPE;
    }

    /**
     * Set the Ftp instance associated with this implementation instance
     */

    public synchronized void setFtp(Ftp ftp) {
        if (ftp == null) {
            throw new NullPointerException();
        }
        this.ftp = ftp;
    }

    /**
     * Set the host name of the FTP server
     */

    public synchronized void setHost(String host) {
        this.host = host;
    }

    /**
     * Get the host name of the FTP server
     */

    public synchronized String getHost() {
        return host;
    }

    /**
     * Set the user name of the FTP server
     */

    public synchronized void setUser(String user) {
        this.user = user;
    }

    /**
     * Get the user name of the FTP server
     */

    public synchronized String getUser() {
        return user;
    }

    /**
     * Set the password of the FTP server
     */

    public synchronized void setPassword(String password) {
        this.password = password;
    }

    /**
     * Get the password of the FTP server
     */

    public synchronized String getPassword() {
        return password;
    }

    /**
     * Set the account of the FTP server
     */

    public synchronized void setAccount(String account) {
        this.account = account;
    }

    /**
     * Get the account of the FTP server
     */

    public synchronized String getAccount() {
        return account;
    }

    public synchronized int getPort() {
        return port;
    }

    public synchronized void setPort(int port) {
        this.port = port;
    }

    public abstract void setUseEPSV(boolean useEPSV);

    public abstract boolean getUseEPSV();

    public abstract void setUseEPRT(boolean useEPRT);

    public abstract boolean getUseEPRT();

    public synchronized int getTimeout() {
        return timeout;
    }

    /**
     * Sets the timeout; negative values are stored as 0.
     */

    public synchronized void setTimeout(int timeout) {
        this.timeout = timeout > 0 ? timeout : 0;
    }

    public synchronized void setLinger(int linger) {
        this.linger = linger;
    }

    public synchronized int getLinger() {
        return linger;
    }

    /**
     * Get disk encoding.
     */

    public synchronized String getEncoding() {
        return getDiskEncoding();
    }

    /**
     * Set disk encoding.
     */

    public synchronized void setEncoding(String encoding) {
        setDiskEncoding(encoding);
    }

    public abstract void setErrorOnSizeCommand(boolean errorOnSizeCommand);

    public abstract boolean getErrorOnSizeCommand();

    /**
     * Establishes a connection with the server using the host,
     * port, user, password, timeout, and data socket properties
     * that have been set.
     */

    public abstract void connect() throws FtpException;

    /**
     * Sets whether passive data transfers are used.
     */

    public abstract void setPassive(boolean value);

    /**
     * Get the data socket property
     */

    public abstract boolean isPassive();

    public abstract void setDataPort(int dataPort);

    /**
     * Returns the data port.
     */

    public abstract int getDataPort();

    public abstract void setConnectBeforeCommand(boolean connectBeforeCommand);

    public abstract boolean getConnectBeforeCommand();

    public abstract int getDataPortStart();

    public abstract int getDataPortEnd();

    public abstract void setDataPortStart(int start);

    public abstract void setDataPortEnd(int end);

    /**
     * Establishes a connection with the server using the host,
     * port, user, password, timeout, and data socket properties
     * that have been set.
     */

    public abstract void connect(boolean async) throws FtpException;

    /**
     * Logs on to the FTP server using the user name and password
     * information that has been set.
     */

    public abstract void login() throws FtpException;

    /**
     * Change the password on FTP server.
     */

    public abstract void changePassword(String oldPassword, String newPassword)
            throws FtpException;

    /**
     * Disconnect from the FTP server.
     */

    public abstract void disconnect();

    /**
     * Returns the connect status of engine
     */

    public abstract boolean isConnected();

    /**
     * Send a command and return the first reply string received from
     * the server. Use this method when issuing custom site command.
     */

    public abstract String issueCommand(String command) throws FtpException;

    /**
     * Send a command and throws <code>FtpException</code> if the first 3 digits
     * of response string represent an error code.
     *
     * @param command The command to send.
     * @return The reply string received from the server.
     * @throws com.elrorio.inet.ftp.FtpException
     */

    public abstract String issueCommandCheck(String command)
            throws FtpException;

    /**
     * Returns true if the specified <code>FEAT</code> response string is
     * supported by the FTP server.
     */

    public abstract boolean isFeatureSupported(String feature);

    /**
     * Uploads the file with given name from the specified input stream location
     * to the current remote directory.
     */

    public abstract String upload(InputStream inputStream,
                                  String targetFile,
                                  boolean append,
                                  long offset,
                                  long length,
                                  boolean unique) throws FtpException;

    /**
     * Downloads a remote file with given name from to the outputstream location.
     */

    public abstract void download(OutputStream outputStream,
                                  String targetFile,
                                  long restartSize) throws FtpException;

    /**
     * Retrieves the file with given name from servers and returns the input
     * stream location of the given file.
     */

    public abstract InputStream getInputStream(String targetFile,
                                               long restartSize) throws FtpException;

    /**
     * Returns an <code>OutputStream</code> for the specified remote file.
     */

    public abstract OutputStream getOutputStream(String targetFile,
                                                 boolean resume,
                                                 long restartSize) throws FtpException;

    /**
     * Uploads the file from the specified location to the current remote
     * directory.  The remote path of the uploaded file is returned.
     */

    public abstract String uploadUnique(InputStream inputStream,
                                        String targetFile) throws FtpException;

    /**
     * Retrieves file size of remote file.
     */

    public abstract long getFileSize(String targetFile) throws FtpException;

    /**
     * Retrieves a <code>Date</code> which represents file time stamp.
     */

    public abstract Date getFileTimeStamp(String targetFile)
            throws FtpException;

    /**
     * Sets the timestamp for a remote file.
     */

    public abstract void setFileTimeStamp(String targetFile, Date timeStamp)
            throws FtpException;

    /**
     * Set creation timestamp for a remote file.
     */

    public abstract void setFileCreationTime(String targetFile, Date time)
            throws FtpException;

    /**
     * Set modification timestamp for a remote file.
     */

    public abstract void setFileModificationTime(String targetFile, Date time)
            throws FtpException;

    /**
     * Delete a remote file from the current directory
     */

    public abstract void deleteFile(String targetFile) throws FtpException;

    /**
     * Rename a remote file from the current directory.
     */

    public abstract void renameFile(String oldFile, String newFile)
            throws FtpException;

    /**
     * Returns a dir listing.
     */

    public abstract Vector getDirListing(String pattern) throws FtpException;

    /**
     * Return a dir listing of given pattern list as a Vector of objects.The
     * vector contains parsed file names. Some FTP servers support this command
     * while others do not.
     */

    public abstract Vector getNameListing(String pattern) throws FtpException;

    /**
     * Returns the current directory name.
     */

    public abstract String getDir() throws FtpException;

    /**
     * Changes the current directory to be given directory on the server
     */

    public abstract void setDir(String dir) throws FtpException;

    /**
     * Change to parent directory of current directory.
     */

    public abstract void dirUp() throws FtpException;

    /**
     * Creates the given directory on the server.
     */

    public abstract void makeDir(String dir) throws FtpException;

    /**
     * Delete remote directory.
     */

    public abstract void deleteDir(String dir, boolean recursive)
            throws FtpException;

    /**
     * Returns the dir listing as a single String, each entry followed
     * by a separator.
     */

    public synchronized String getDirListingAsString(String pattern)
            throws FtpException {
        StringBuffer b = new StringBuffer();
        Vector v = getDirListing(pattern);
        for (int i = 0; i < v.size(); i++) {
            b.append(v.elementAt(i).toString()).append(strings[2]);
        }
        return b.toString();
    }

    /**
     * Returns file attributes in a machine-readable format for only the given
     * pathname.
     * <p/>
     * This command may not be supported on all FTP Servers.
     */

    public abstract FtpFile getMachineFileListing(String pattern)
            throws FtpException;

    /**
     * Return the machine-readable listing of the given pattern as a
     * <code>Vector</code> of <code>FtpFile</code> objects.
     */

    public abstract Vector getMachineDirListing(String pattern)
            throws FtpException;

    /**
     * Return the machine-readable listing of the given pattern in the given
     * directory as a <code>Vector</code> of <code>FtpFile</code> objects.
     */

    public abstract Vector getMachineDirListing(String pattern,
                                                String directory) throws FtpException;

    /**
     * Returns a <code>Vector</code> of <code>String</code>s. These strings
     * are the features that are supported by the FTP Server.
     */

    public abstract Vector getFeatures()
            throws FtpException;

    /**
     * Returns a code representing the remote systems OS type.
     */

    public abstract String getSystemType() throws FtpException;

    /**
     * Sends a no-op command to the server.
     */

    public abstract String noop() throws FtpException;

    /**
     * Get the transfer mode as Binary or Auto
     */
    public abstract int getTransferMode();

    /**
     * Set the transfer mode as Binary or Auto.
     */

    public abstract void setTransferMode(int transferMode) throws FtpException;

    /**
     * Sets the address used for data connections behind NAT.
     */

    public abstract void setNATAddress(String address)
            throws FtpException;

    /**
     * Enable or disable compression of data.
     */

    public abstract void setCompression(boolean value);

    /**
     * Get the status of the compression feature.
     *
     * @return <code>true</code> if the compression is enabled, <code>false</code> otherwise.
     */

    public abstract boolean getCompression();

    /**
     * Retrieves the FTP server's last response code
     *
     * @return last response code
     */

    public abstract int getResponseCode();

    /**
     * @return The block size, in bytes, that is used while uploading,
     *         downloading, dir listing and while sending data in a command.
     */
    public synchronized int getBlockTransferSize() {
        return blockSize;
    }

    /**
     * Specifies the block size, in bytes, that is used while uploading,
     * downloading, dir listing and while sending data in a command.
     * The default block size is 8192.
     *
     * @param size The new block size in bytes to use (must be greater than 0)
     * @throws IllegalArgumentException if size is not greater than 0
     */
    public synchronized void setBlockTransferSize(int size) {
        // do some verification
        if (size > 0) {
            blockSize = size;
        } else {
            throw new java.lang.IllegalArgumentException(
                    strings[3] + size);
        }
    }

    /**
     * Returns the value of the debug flag.
     *
     * @return Debugging state
     */

    public synchronized boolean getDebug() {
        return debug;
    }

    /**
     * Sets the value of the debug flag. When debug mode set
     * to true, ftp commands and related information print
     * out to the debugStream
     */

    public synchronized void setDebug(boolean status) {
        debug = status;
    }

    /**
     * Return the stream that has been set up for debug
     *
     * @return Stream which has been specified as the debug stream
     */
    public synchronized PrintStream getDebugStream() {
        return debugStream;
    }

    /**
     * Sets the stream used for debug output.
     */

    public synchronized void setDebugStream(PrintStream outputStream) {
        debugStream = outputStream;
    }

    /**
     * Specify whether the engine uses auto mode for uploading,
     * downloading, and dir listing
     */

    public synchronized void setAuto(boolean auto) {
        autoMode = auto;
    }

    /**
     * Add FTP listener.
     */

    public synchronized void addListener(FtpListener ftpListener) {
        Vector tmp = (Vector) listeners.clone();
        tmp.addElement(ftpListener);
        synchronized (this) {
            listeners = tmp;
        }
    }

    /**
     * Remove FTP listener.
     */

    public synchronized void removeListener(FtpListener ftpListener) {
        Vector tmp = (Vector) listeners.clone();
        tmp.removeElement(ftpListener);
        synchronized (this) {
            listeners = tmp;
        }
    }

    /**
     * Set the interrupted flag to abort transfer related operations
     * such as upload, download etc.
     */

    public void interrupt() {
        interrupted = true;
    }

    /**
     * Reset the interrupted flag
     */

    public void reset() {
        interrupted = false;
    }

    /**
     * Return true if operation is interrupted otherwise false for
     * transfer operation.
     */

    public boolean interrupted() {
        return interrupted;
    }

    /**
     * Reported name of remote file being downloaded
     */

    public synchronized void setTargetFile(String file) {
        targetFile = file;
    }

    /**
     * Reported path of remote file being downloaded
     */

    public synchronized void setTargetPath(String path) {
        targetPath = path;
    }

    /**
     * Process event to registered listeners.
     */

    protected synchronized void fireEvent(FtpEvent ftpEvent) {
        int listenersCount = listeners.size();
        for (int i = 0; i < listenersCount; i++) {
            ftpEvent.accept(((FtpListener) listeners.elementAt(i)));
        }
    }

    /**
     * Checks if any listeners have been registered
     */

    protected synchronized boolean hasListeners() {
        return (listeners.size() > 0);
    }

    /**
     * Returns InputStreamReader using default encoding or specified by
     * user.
     */

    protected synchronized InputStreamReader getInputStreamReader(InputStream inputStream)
            throws FtpException {
        try {
            if ((encodingWire == null) || (encodingWire.length() <= 0)) {
                return new InputStreamReader(inputStream);
            } else {
                return new InputStreamReader(inputStream, encodingWire);
            }
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Returns OutputStreamWriter using default encoding or specified by
     * user.
     */

    protected synchronized OutputStreamWriter getOutputStreamWriter(OutputStream
                                                                            outputStream) throws FtpException {
        try {
            if ((encodingWire == null) || (encodingWire.length() <= 0)) {
                return new OutputStreamWriter(outputStream);
            } else {
                return new OutputStreamWriter(outputStream, encodingWire);
            }
        } catch (UnsupportedEncodingException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Prints debugging information using the debug stream. Messages with
     * a certain prefix are replaced by a separator line.
     */

    protected synchronized void debugPrint(String eventInfo) {
        if (debug) {
            if ((eventInfo == null) || (eventInfo.trim().length() == 0)) {
                return;
            }
            if (eventInfo.startsWith(strings[0])) {
                debugStream.println(strings[1]);
                return;
            }
            debugStream.println(eventInfo);
        }
    }

    /**
     * Skips the given number of bytes in the stream.
     */

    protected void skip(InputStream inputStream, long bytesToSkip)
            throws FtpException {
        try {
            inputStream.skipNBytes(bytesToSkip);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Recursively delete directory.
     */

    protected synchronized void deleteDirRecursive(String locationPath)
            throws FtpException {
        String oldDir = getDir();
        setDir(locationPath);
        Vector files = getDirListing("");
        for (int i = 0; i < files.size(); i++) {
            FtpFile ftpFile = ((FtpFile) files.elementAt(i));
            String filePath = ftpFile.getFilename();
            if (!ftpFile.isDirectory()) {
                deleteFile(filePath);
                continue;
            }
            if ((!filePath.equals("")) &&
                    (!filePath.equals(strings[4]))) {
                deleteDir(filePath, true);
            }
        }
        setDir(oldDir);
        if ((!locationPath.equals("")) &&
                (!locationPath.equals(strings[4]))) {
            deleteDir(locationPath, false);
        }
    }

    /**
     * Get disk encoding.
     */

    public String getDiskEncoding() {
        return encodingDisk;
    }

    /**
     * Set disk encoding.
     */

    public void setDiskEncoding(String diskEncoding) {
        encodingDisk = diskEncoding;
    }

    /**
     * Get wire encoding.
     */

    public String getWireEncoding() {
        return encodingWire;
    }

    /**
     * Set wire encoding.
     */

    public void setWireEncoding(String wireEncoding) {
        encodingWire = wireEncoding;
    }

    public String getPortAddress() {
        return portAddress;
    }

    public void setPortAddress(String address) {
        portAddress = address;
    }

    /**
     * Set network proxy authentication parameters.
     */

    public void setProxyAuthentication(String username, String password) {
        proxyUsername = username;
        proxyPassword = password;
    }

    /**
     * Set network proxy host parameters.
     */

    public void setProxyHost(String hostname, int port) {
        proxyHostname = hostname;
        proxyPort = port;
    }

    /**
     * Set network proxy type parameters.
     */

    public void setProxyType(String type) {
        proxyType = type;
    }

    /**
     * Set network proxy auth, port, host and type back to initial values.
     */

    public void clearProxySettings() {
        setProxyAuthentication(null, null);
        setProxyHost(null, DEFAULT_PROXY_PORT);
        setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * Reads a response from the server.
     */

    public abstract void readResponse() throws FtpException;

    /**
     * Sets the socket send buffer size.
     */
    public abstract void setSendBufferSize(int size);

    /**
     * Sets the socket receive buffer size.
     */
    public abstract void setReceiveBufferSize(int size);

}
