package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.AS400Parser;
import com.elrorio.inet.ftp.CRCComputer;
import com.elrorio.inet.ftp.FeatRequest;
import com.elrorio.inet.ftp.FtpChangeDirEvent;
import com.elrorio.inet.ftp.FtpCommandEvent;
import com.elrorio.inet.ftp.FtpConnectedEvent;
import com.elrorio.inet.ftp.FtpConnectionLostEvent;
import com.elrorio.inet.ftp.FtpCreateDirEvent;
import com.elrorio.inet.ftp.FtpDeleteDirEvent;
import com.elrorio.inet.ftp.FtpDeleteFileEvent;
import com.elrorio.inet.ftp.FtpDisconnectedEvent;
import com.elrorio.inet.ftp.FtpDownloadEvent;
import com.elrorio.inet.ftp.FtpEvent;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpFile;
import com.elrorio.inet.ftp.FtpFileParser;
import com.elrorio.inet.ftp.FtpListener;
import com.elrorio.inet.ftp.FtpListingEvent;
import com.elrorio.inet.ftp.FtpRenameFileEvent;
import com.elrorio.inet.ftp.FtpUploadEvent;
import com.elrorio.inet.ftp.MLSDParser;
import com.elrorio.inet.ftp.MLSTRequest;
import com.elrorio.inet.ftp.NTParser;
import com.elrorio.inet.ftp.UnixParser;
import com.elrorio.inet.ftp.VMSParser;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.util.FileTreeEnumerator;
import com.elrorio.util.FileUtils;
import com.elrorio.util.IoUtils;
import com.elrorio.util.LogLevel;
import com.elrorio.util.Logger2;
import com.elrorio.util.Preconditions;
import com.elrorio.util.StartupCheck;
import com.elrorio.util.TextUtils;
import com.elrorio.util.filter.AcceptAllFilter;
import com.elrorio.util.filter.FileNameFilter;
import com.elrorio.util.filter.FilterFactory;
import com.elrorio.util.filter.PatternFilterFactory;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.RandomAccessFile;
import java.io.StringReader;
import java.net.Socket;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;
import java.util.Vector;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

import javax.activation.MimeType;
import javax.activation.MimetypesFileTypeMap;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;

public class Ftps {
    /**
     * Holds the key store, trust store, provider and protocol settings; connect() asks it for a
     * new SSLContext whenever sslContext is null, which is why each certificate setter below sets
     * sslContext to null.
     */
    protected ContextFactory ctxFactory = new ContextFactory();
    protected String encodingDisk = null;
    /**
     * Charset used by createReader for listing text read from data sockets; null or empty means
     * the platform default.
     */
    protected String encodingWire = null;
    /**
     * Passed to the client's setPortAddress at connect and, when a client already exists, at once
     * by setPortAddress.
     */
    protected String portAddress = null;
    /**
     * Decides how connect() creates the client and how login() authenticates; starts as AUTH_TLS
     * and setConnectionType rejects null.
     */
    private Ftps$ConnectionStrategy connectionStrategy;
    /**
     * Base folder that relative local names resolve against; when null, getLocalDir fills it from
     * the canonical working directory of the process.
     */
    private File localDir;
    /**
     * Turns raw listing lines into FtpFile objects for getDirListing; detectParser sets it at
     * login unless setFtpFileParser already did.
     */
    private FtpFileParser ftpFileParser;
    /**
     * The control connection; null before the first connect() and replaced on each connect(), so
     * most operations call ensureConnected before touching it.
     */
    private FtpsClient client;
    /**
     * Replaced, not changed in place: addFtpListener and removeFtpListener swap in an edited
     * clone, so fireEvent can walk the list it read without copying it.
     */
    private LinkedList listeners;
    protected FtpsCertificateVerifier certificateVerifier;
    private Logger2 debugLogger;
    private SSLContext sslContext;
    private String characterEncoding;
    private String hostname;
    private String password;
    private String account;
    private String currentDir;
    private String username;
    private Ftps$TransferMode transferMode;
    private String[] enabledCiphers;
    /**
     * Volatile so interrupt(), which is unsynchronized, is seen by bulk loops that run while
     * another thread holds this object's lock; it stays set until reset().
     */
    private volatile boolean interrupted;
    /**
     * True by default: applyDataPortMode then asks the client for passive mode; false makes it
     * pass the dataPortStart..dataPortEnd range instead.
     */
    private boolean passive;
    private boolean useEPSV;
    private boolean useEPRT;
    private boolean connectBeforeCommand;
    private boolean shutdownCCC;
    /**
     * Chunk size in bytes for copying data; transfer modes read it through getBlockTransferSizeOf
     * and resumeDownload sizes its buffer with it; it must be above zero.
     */
    private int blockTransferSize;
    private int dataPort;
    private int dataPortEnd;
    private int dataPortStart;
    private int linger;
    /**
     * Last representation type sent to the server, one of AUTO, ASCII or BINARY;
     * setRepresentationType compares against it to skip requests that would change nothing.
     */
    private int transferType;
    private int port;
    /**
     * Handed to ConnectionParameters at each connect(); setTimeout rejects negative values and
     * refuses changes while connected.
     */
    private int timeout;
    /**
     * When false, downloadToStream ignores a failed size query and transfers with a size of zero;
     * when true, that failure ends the download.
     */
    private boolean errorOnSizeCommand;
    /**
     * The caller's wish for compression; enableDataCompression runs at connect() only while it is
     * true.
     */
    private boolean compression;
    /**
     * Set at connect() when the server was asked to compress; isDataCompressed needs both this and
     * compression to be true.
     */
    private boolean dataCompressed;
    /**
     * The wrapper of the current upload stream while compression is in use, kept as a field so the
     * finally block of the transfer can finish it and set it back to null.
     */
    private DeflaterOutputStream deflater;
    /**
     * The wrapper of the current download stream while compression is in use, stored by
     * openDataInputStream and closed by closeInflater.
     */
    private InflaterInputStream inflater;
    /**
     * Used both as the starting proxyPort and by clearProxySettings.
     */
    private static final int DEFAULT_PROXY_PORT = 1080;
    /**
     * Built in the static initializer from the string table; the starting value of proxyType and
     * the value clearProxySettings restores.
     */
    private static final String DEFAULT_PROXY_TYPE;
    protected String proxyUsername;
    protected String proxyPassword;
    protected String proxyHostname;
    protected int proxyPort;
    protected String proxyType;
    /**
     * Stays at -1 until set; each new client gets the stored value at connect(), and a set while a
     * client exists is forwarded at once.
     */
    private int sendBufferSize;
    private int receiveBufferSize;
    /**
     * Feature lines from the server, rebuilt by loadFeatures on each connect(); isFeatureSupported
     * matches prefixes against them without asking the server again. It is null before the first
     * connect().
     */
    private Vector features;
    /**
     * Records whether the last feature request at connect() succeeded; read by
     * getServerFeaturesCommandSuccessful.
     */
    private boolean featuresSupported;
    /**
     * Codes accepted by setRepresentationType; any other value makes it throw FtpException.
     */
    public static final int AUTO = 0;
    public static final int ASCII = 1;
    public static final int BINARY = 2;
    public static final String CURRENT_DIR = "";
    /**
     * Built in the static initializer; downloadDir compares path segments with it to skip making a
     * local folder, and isCurrentOrParentDir compares entry names with it.
     */
    public static final String UP_DIR;
    /**
     * Turns a non-empty pattern into a FileNameFilter in createFilter; shared by every instance.
     */
    private static final FilterFactory filterFactory;
    /**
     * Shared strategy instances for setConnectionType, each created once in the static
     * initializer.
     */
    public static final Ftps$ConnectionStrategy IMPLICIT_SSL;
    public static final Ftps$ConnectionStrategy AUTH_TLS;
    public static final Ftps$ConnectionStrategy AUTH_SSL;
    private static final int DEFAULT_BUFFER_SIZE = 8192;
    /**
     * One MLSDParser shared by every instance, used by getMachineDirListing in place of
     * ftpFileParser.
     */
    private static final FtpFileParser machineListingParser;
    /**
     * Public and mutable, and nothing in this class assigns it, so it keeps its initial value of
     * zero unless other code changes it. Many branches test it; the comments in this class
     * describe the paths taken while it is zero.
     */
    public static int guard;
    /**
     * Table of 32 strings built by the static initializer; methods read command prefixes, date
     * formats, time zone names and exception messages from it by index.
     */
    private static String[] encodedStrings;

    /**
     * Host, user and password start empty, so the setters must fill them in before connect().
     */
    public Ftps() {
        this("", "", "");
    }

    public Ftps(String hostname, String username, String password) {
        this(hostname, username, password, 21);
    }

    /**
     * Stores the account after the main constructor has run; login() passes it to the connection
     * strategy with the username and password.
     */
    public Ftps(String hostname, String username, String password, String account) {
        this(hostname, username, password, 21);
        this.setAccount(account);
    }

    /**
     * Uses new File("") as the local folder, a relative path that resolves against the process
     * working directory.
     */
    public Ftps(String hostname, String username, String password, int port) {
        this(hostname, port, username, password, new File(""));
    }

    public Ftps(String hostname, String username, String password, File localDir) {
        this(hostname, 21, username, password, localDir);
    }

    /**
     * Every public constructor ends here. Each field first gets its default, then StartupCheck
     * runs; when it fails, RuntimeException carries its message and no instance is returned. The
     * arguments are stored only after the check passes.
     */
    private Ftps(String hostname, int port, String username, String password, File localDir) {
        this.connectionStrategy = AUTH_TLS;
        this.localDir = null;
        this.ftpFileParser = null;
        this.client = null;
        this.listeners = new LinkedList();
        this.certificateVerifier = null;
        this.debugLogger = new Logger2(LogLevel.OFF, System.out);
        this.sslContext = null;
        // Reads the string table, which the class initializer has finished before any constructor
        // can run.
        this.characterEncoding = encodedStrings[23];
        this.hostname = null;
        this.password = null;
        this.account = null;
        this.username = null;
        // Binary transfer is the starting mode, matching what login() sets on the server.
        this.transferMode = new Ftps$BinaryMode(this);
        this.interrupted = false;
        this.passive = true;
        this.connectBeforeCommand = true;
        this.shutdownCCC = true;
        this.blockTransferSize = DEFAULT_BUFFER_SIZE;
        this.dataPort = 0;
        this.dataPortEnd = 0;
        this.dataPortStart = 0;
        this.linger = 0;
        this.port = 21;
        // Default control timeout handed to ConnectionParameters; setTimeout can change it only
        // while disconnected.
        this.timeout = 30000;
        this.errorOnSizeCommand = false;
        this.compression = false;
        this.dataCompressed = false;
        this.deflater = null;
        this.inflater = null;
        this.proxyUsername = null;
        this.proxyPassword = null;
        this.proxyHostname = null;
        this.proxyPort = DEFAULT_PROXY_PORT;
        this.proxyType = DEFAULT_PROXY_TYPE;
        this.sendBufferSize = -1;
        this.receiveBufferSize = -1;
        this.features = null;
        StartupCheck check = new StartupCheck();
        if (guard == 0) {
            if (!check.passed()) {
                throw new RuntimeException(check.getMessage());
            }

            this.hostname = hostname;
            this.port = port;
            this.username = username;
            this.password = password;
            this.localDir = localDir;
            // Hides timestamp and level so debug output shows only the logged text; setDebugStream
            // applies the same two settings to its new logger.
            this.debugLogger.setShowTimestamp(false);
            this.debugLogger.setShowLevel(false);
        }
    }

    public void setProxyAuthentication(String proxyUsername, String proxyPassword) {
        this.proxyUsername = proxyUsername;
        this.proxyPassword = proxyPassword;
    }

    /**
     * Takes effect at the next connect(); a null host makes connect() build ConnectionParameters
     * without any proxy fields.
     */
    public void setProxyHost(String proxyHostname, int proxyPort) {
        this.proxyHostname = proxyHostname;
        this.proxyPort = proxyPort;
    }

    /**
     * Read only by connect(), where it goes into ConnectionParameters together with the proxy host
     * and credentials.
     */
    public void setProxyType(String proxyType) {
        this.proxyType = proxyType;
    }

    /**
     * Puts the three proxy settings back to their constructor values: no credentials, no host,
     * DEFAULT_PROXY_PORT and DEFAULT_PROXY_TYPE.
     */
    public void clearProxySettings() {
        this.setProxyAuthentication(null, null);
        this.setProxyHost(null, DEFAULT_PROXY_PORT);
        this.setProxyType(DEFAULT_PROXY_TYPE);
    }

    /**
     * The server is asked first, so if it refuses the type, FtpException propagates and
     * transferMode keeps its old value.
     */
    public synchronized void setAscii() throws FtpException {
        this.setRepresentationType(ASCII);
        this.transferMode = new Ftps$TextMode(this);
    }

    /**
     * Auto mode sends nothing now; each later transfer picks ASCII or binary from the file name
     * through selectTransferType. Passing false sends the binary type and installs binary mode.
     */
    public synchronized void setAuto(boolean active) throws FtpException {
        if (active) {
            this.transferMode = new Ftps$AutoMode(this);
            if (guard == 0) {
                return;
            }
        }

        this.setBinary();
    }

    public synchronized void setBinary() throws FtpException {
        this.setRepresentationType(BINARY);
        this.transferMode = new Ftps$BinaryMode(this);
    }

    /**
     * Preconditions rejects zero and negative sizes, with a message from table entry 22 followed
     * by the rejected value.
     */
    public synchronized void setBlockTransferSize(int blockTransferSize) {
        Preconditions.checkGreater(blockTransferSize, 0L, encodedStrings[22] + blockTransferSize);
        this.blockTransferSize = blockTransferSize;
    }

    public synchronized int getBlockTransferSize() {
        return this.blockTransferSize;
    }

    public synchronized void setCharacterEncoding(String characterEncoding) {
        this.characterEncoding = characterEncoding;
    }

    public synchronized String getCharacterEncoding() {
        return this.characterEncoding;
    }

    /**
     * Turning it on matters only at the next connect(), where the server is asked; turning it off
     * makes isDataCompressed false at once, so later transfers in this session are not wrapped.
     */
    public synchronized void setCompression(boolean active) {
        this.compression = active;
    }

    public synchronized boolean getCompression() {
        return this.compression;
    }

    /**
     * Setting sslContext to null makes the next connect() build a new context from ctxFactory with
     * these keys, which also drops any context given to setContext.
     */
    public void setClientCertificates(KeyStore clientKeys, String password) throws FtpException {
        this.ctxFactory.setKeys(clientKeys, password);
        this.sslContext = null;
    }

    public void setClientCertificates(String clientKeysPath, String password) throws FtpException {
        this.ctxFactory.setKeys(clientKeysPath, password);
        this.sslContext = null;
    }

    /**
     * The store type must reach ctxFactory before the path overload reads the key file, hence this
     * order.
     */
    public void setClientCertificates(String clientKeysPath, String password, String storeType) throws FtpException {
        this.ctxFactory.setStoreType(storeType);
        this.setClientCertificates(clientKeysPath, password);
    }

    /**
     * Stored for future clients and, when a client exists, forwarded to it at once.
     */
    public synchronized void setConnectBeforeCommand(boolean active) {
        this.connectBeforeCommand = active;
        if (guard != 0 || this.client != null) {
            this.client.setConnectBeforeCommand(active);
        }

    }

    public synchronized boolean getConnectBeforeCommand() {
        return this.connectBeforeCommand;
    }

    /**
     * An open client is not enough: a NOOP round trip is sent as well. An FtpException from it is
     * judged by its message, and when no response is recorded listeners get
     * FtpConnectionLostEvent. ensureDisconnected and disconnect call this, so their callers also
     * cost a NOOP while connected.
     */
    public synchronized boolean isConnected() {
        boolean connected = guard != 0 || this.client != null && !this.client.isClosed();
        boolean responded = false;
        if (guard != 0 || connected) {
            try {
                this.noop();
                responded = true;
            } catch (FtpException ex) {
                responded = ex.getMessage().startsWith("");
            }

            if (guard != 0 || !responded) {
                this.fireEvent(new FtpConnectionLostEvent(this, this.hostname));
            }
        }

        // With guard at zero, the result needs both an open client and a recorded response.
        return guard == 0 ? connected && responded : connected;
    }

    /**
     * Read only by connect() and login(), so a change takes effect at the next connection.
     */
    public synchronized void setConnectionType(Ftps$ConnectionStrategy connectionStrategy) {
        Preconditions.checkNotNull(connectionStrategy);
        this.connectionStrategy = connectionStrategy;
    }

    public synchronized Ftps$ConnectionStrategy getConnectionType() {
        return this.connectionStrategy;
    }

    /**
     * Refused while connected; a non-null context is then used by connect() in place of one from
     * ctxFactory, until a certificate setter sets it back to null.
     */
    public synchronized void setContext(SSLContext context) {
        this.ensureDisconnected();
        this.sslContext = context;
    }

    /**
     * Forwarded to ctxFactory, which uses it when connect() next builds a context.
     */
    public synchronized void setContextKeystoreProvider(String provider) {
        this.ctxFactory.setKeystoreProvider(provider);
    }

    public synchronized void setContextProtocolProvider(String provider) {
        this.ctxFactory.setProtocolProvider(provider);
    }

    public synchronized void setContextAlgorithmProvider(String provider) {
        this.ctxFactory.setAlgorithmProvider(provider);
    }

    public synchronized String getContextAlgorithmProvider() {
        return this.ctxFactory.getAlgorithmProvider();
    }

    public synchronized String getContextKeystoreProvider() {
        return this.ctxFactory.getKeystoreProvider();
    }

    public synchronized String getContextProtocolProvider() {
        return this.ctxFactory.getProtocolProvider();
    }

    public synchronized void setContextAlgorithm(String algorithm) {
        this.ctxFactory.setAlgorithm(algorithm);
    }

    public synchronized String getContextAlgorithm() {
        return this.ctxFactory.getAlgorithm();
    }

    public synchronized void setContextProtocol(String contextType) {
        this.ctxFactory.setProtocol(contextType);
    }

    public synchronized String getContextProtocol() {
        return this.ctxFactory.getProtocol();
    }

    public synchronized SSLContext getContext() {
        return this.sslContext;
    }

    /**
     * Stores a range of one port, which applyDataPortMode passes to the client when passive mode
     * is off.
     */
    public synchronized void setDataPort(int port) {
        this.dataPortStart = port;
        this.dataPortEnd = port;
    }

    public synchronized int getDataPort() {
        return this.dataPort;
    }

    public synchronized int getDataPortEnd() {
        return this.dataPortEnd;
    }

    /**
     * Each private setter checks against the other bound's current value, so the order matters.
     * Moving from 5000..5010 to 4000..4005, the new end 4005 is below the old start 5000, so start
     * is lowered to 4000 first; then end 4005 and start 4000 pass. Moving up to 6000..6010, end
     * rises first and start follows. A start above the end throws IllegalArgumentException.
     */
    public synchronized void setDataPortRange(int dataPortStart, int dataPortEnd) {
        if (dataPortEnd < this.dataPortStart) {
            this.setDataPortStart(dataPortStart);
        }

        this.setDataPortEnd(dataPortEnd);
        this.setDataPortStart(dataPortStart);
    }

    public synchronized int getDataPortStart() {
        return this.dataPortStart;
    }

    /**
     * True logs at INFO, false turns logging off; getDebug reports whether the level is anything
     * but OFF.
     */
    public synchronized void setDebug(boolean active) {
        this.debugLogger.setLevel(active ? LogLevel.INFO : LogLevel.OFF);
    }

    public synchronized boolean getDebug() {
        return this.debugLogger.getLevel() != LogLevel.OFF;
    }

    /**
     * Refused while connected; the new logger keeps the current level and hides timestamp and
     * level like the one the constructor made.
     */
    public synchronized void setDebugStream(PrintStream debugStream) {
        Preconditions.checkNotNull(debugStream);
        this.ensureDisconnected();
        LogLevel level = this.debugLogger.getLevel();
        this.debugLogger = new Logger2(level, debugStream);
        this.debugLogger.setShowLevel(false);
        this.debugLogger.setShowTimestamp(false);
    }

    public synchronized PrintStream getDebugStream() {
        return this.debugLogger.getStream();
    }

    /**
     * The directory is read back from the server after the change, so currentDir holds the
     * server's form of the path rather than the argument; the event fires only after both requests
     * succeed.
     */
    public synchronized void setDir(String dirname) throws FtpException {
        Preconditions.checkNotNull(dirname);
        this.ensureConnected();
        this.client.changeWorkingDirectory(dirname);
        this.currentDir = this.getDir();
        this.fireEvent(new FtpChangeDirEvent(this, this.currentDir));
    }

    /**
     * Sends a print-working-directory request and cuts out the text between the first and last
     * match of the delimiter; any failure while cutting becomes FtpException with table entry 7 as
     * message and the original exception as cause.
     */
    public synchronized String getDir() throws FtpException {
        this.ensureConnected();
        String response = this.client.printWorkingDirectory();

        try {
            return response.substring(response.indexOf("") + 1, response.lastIndexOf(""));
        } catch (Exception ex) {
            throw new FtpException(encodedStrings[7], ex);
        }
    }

    /**
     * The full listing is read as text first, so the data socket is closed and its final reply
     * read before parsing starts. ftpFileParser must be set, which login() does through
     * detectParser; connecting without login and without setFtpFileParser leaves it null.
     */
    public synchronized Enumeration getDirListing(String directory) throws FtpException {
        String dirListing = this.getDirListingAsString(directory);
        StringReader strReader = new StringReader(dirListing);
        BufferedReader bufReader = new BufferedReader(strReader);
        Vector files = new Vector();

        try {
            // The parser's IOException is rethrown as FtpException with the same message and the
            // original as cause.
            Enumeration lines = this.ftpFileParser.parse(bufReader);

            while(guard != 0 || lines.hasMoreElements()) {
                files.addElement(lines.nextElement());
                if (guard != 0) {
                    break;
                }
            }
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }

        // Listeners and the caller each get their own enumeration over the same Vector.
        this.fireEvent(new FtpListingEvent(this, files.elements()));
        return files.elements();
    }

    public synchronized Enumeration getDirListing() throws FtpException {
        return this.getDirListing("");
    }

    /**
     * The separator from table entry 17 is added after every line, including the last, so two
     * lines give line, separator, line, separator.
     */
    public synchronized String getDirListingAsString(String directory) throws FtpException {
        Preconditions.checkNotNull(directory);
        this.ensureConnected();
        this.applyDataPortMode();
        Socket dataSocket = this.client.list(directory);
        Vector lines = this.readDataLines(dataSocket);
        StringBuffer buf = new StringBuffer();

        for(int i = 0; guard != 0 || i < lines.size(); ++i) {
            buf.append(lines.elementAt(i)).append(encodedStrings[17]);
            if (guard != 0) {
                break;
            }
        }

        return buf.toString();
    }

    /**
     * Filters only the current directory's parsed listing; a pattern that TextUtils.isNotEmpty
     * rejects gives AcceptAllFilter and returns every entry. Listeners see the full listing
     * through getDirListing, not the filtered one.
     */
    public synchronized Enumeration getDirListingRegex(String regex) throws FtpException {
        FileNameFilter filter = this.createFilter(regex);
        Vector filteredListing = new Vector();
        Enumeration fullListing = this.getDirListing("");

        while(guard != 0 || fullListing.hasMoreElements()) {
            FtpFile file = (FtpFile)fullListing.nextElement();
            if (filter.accept(file.getFilename())) {
                filteredListing.add(file);
            }

            if (guard != 0) {
                break;
            }
        }

        return filteredListing.elements();
    }

    public synchronized String getDirListingAsString() throws FtpException {
        return this.getDirListingAsString("");
    }

    /**
     * Like setDir, reads the directory back from the server so currentDir matches the server's
     * view.
     */
    public synchronized void setDirUp() throws FtpException {
        this.ensureConnected();
        this.client.changeToParentDirectory();
        this.currentDir = this.getDir();
        this.fireEvent(new FtpChangeDirEvent(this, this.currentDir));
    }

    /**
     * Stored and returned here; same-package code can apply it through convertByteEncodingOf.
     */
    public void setDiskEncoding(String encodingDisk) {
        this.encodingDisk = encodingDisk;
    }

    public String getDiskEncoding() {
        return this.encodingDisk;
    }

    /**
     * Read only by connect(), which hands the array to the strategy when it creates the client.
     */
    public void setEnabledCiphers(String[] cipherSuites) {
        this.enabledCiphers = cipherSuites;
    }

    public String[] getEnabledCiphers() {
        return this.enabledCiphers;
    }

    /**
     * Consulted in downloadToStream when the size request fails.
     */
    public synchronized void setErrorOnSizeCommand(boolean active) {
        this.errorOnSizeCommand = active;
    }

    public synchronized boolean getErrorOnSizeCommand() {
        return this.errorOnSizeCommand;
    }

    /**
     * Both sides are trimmed and a feature counts as supported when a cached line starts with the
     * name, so a query of ABC matches a cached line of ABC 1 2. No request goes to the server.
     */
    public boolean isFeatureSupported(String feature) {
        feature = feature.trim();

        for(int i = 0; guard != 0 || i < this.features.size(); ++i) {
            if (this.features.get(i).toString().trim().startsWith(feature)) {
                return true;
            }

            if (guard != 0) {
                break;
            }
        }

        return false;
    }

    /**
     * Sends a fresh request on every call through a new FtpsProtocolInterpreter over the current
     * client; loadFeatures calls this at connect() and caches the result.
     */
    public Enumeration getFeatures() throws FtpException {
        FeatRequest request = new FeatRequest();
        request.execute(new FtpsProtocolInterpreter(this.client));
        return (new Vector(Arrays.asList(request.getFeatures()))).elements();
    }

    /**
     * The date is formatted with the pattern in entry 5 in the time zone in entry 4, then sent
     * between the entry-28 prefix and the file name. issueCommandCheck is used, so no
     * FtpCommandEvent fires.
     */
    public synchronized void setFileModificationTime(String filename, Date timestamp) throws FtpException {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(encodedStrings[5]);
        dateFormatter.setTimeZone(TimeZone.getTimeZone(encodedStrings[4]));
        String formattedDate = dateFormatter.format(timestamp);
        this.issueCommandCheck(encodedStrings[28] + formattedDate + " " + filename);
    }

    /**
     * Same layout as setFileModificationTime, with the prefix from entry 13.
     */
    public synchronized void setFileCreationTime(String filename, Date timestamp) throws FtpException {
        SimpleDateFormat dateFormatter = new SimpleDateFormat(encodedStrings[5]);
        dateFormatter.setTimeZone(TimeZone.getTimeZone(encodedStrings[4]));
        String formattedDate = dateFormatter.format(timestamp);
        this.issueCommandCheck(encodedStrings[13] + formattedDate + " " + filename);
    }

    /**
     * Same layout again with the entry-6 prefix, the same prefix getFileTimestamp uses to read the
     * value back.
     */
    public synchronized void setFileTimestamp(String filename, Date timestamp) throws FtpException {
        TimeZone tz = TimeZone.getTimeZone(encodedStrings[4]);
        SimpleDateFormat dateFormatter = new SimpleDateFormat(encodedStrings[5]);
        dateFormatter.setTimeZone(tz);
        String formattedDate = dateFormatter.format(timestamp);
        this.issueCommandCheck(encodedStrings[6] + formattedDate + " " + filename);
    }

    /**
     * The second whitespace token of the reply is parsed with the same pattern and time zone used
     * for setting; a missing token or a parse failure throws FtpException whose message is the
     * whole reply.
     */
    public synchronized Date getFileTimestamp(String filename) throws FtpException {
        Preconditions.checkNotNull(filename);
        this.ensureConnected();
        String response = this.issueCommandCheck(encodedStrings[6] + filename);
        StringTokenizer st = new StringTokenizer(response);

        try {
            // Skips the first token, which holds the reply code.
            st.nextToken();
            SimpleDateFormat format = new SimpleDateFormat(encodedStrings[5]);
            format.setTimeZone(TimeZone.getTimeZone(encodedStrings[4]));
            return format.parse(st.nextToken());
        } catch (Exception ex) {
            throw new FtpException(response);
        }
    }

    /**
     * A reply whose second token is 4096 returns 4096; a missing or non-numeric token throws
     * FtpException carrying the whole reply.
     */
    public synchronized long getFilesize(String filename) throws FtpException {
        Preconditions.checkNotNull(filename);
        this.ensureConnected();
        String response = this.issueCommandCheck(encodedStrings[27] + filename);
        StringTokenizer st = new StringTokenizer(response);

        try {
            st.nextToken();
            return Long.parseLong(st.nextToken());
        } catch (Exception ex) {
            throw new FtpException(response);
        }
    }

    /**
     * Once set, detectParser keeps it at login rather than picking a parser from the system type.
     */
    public synchronized void setFtpFileParser(FtpFileParser ftpFileParser) {
        Preconditions.checkNotNull(ftpFileParser);
        this.ftpFileParser = ftpFileParser;
    }

    public FtpFileParser getFtpFileParser() {
        return this.ftpFileParser;
    }

    /**
     * Refused while connected, so a new host only takes effect through the next connect().
     */
    public synchronized void setHostname(String hostname) {
        Preconditions.checkNotNull(hostname);
        this.ensureDisconnected();
        this.hostname = hostname;
    }

    public synchronized String getHostname() {
        return this.hostname;
    }

    /**
     * The restart offset is sent only when start is above zero, and only after the data port mode
     * is set. The returned stream takes the data socket; FtpException is turned into an
     * IOException that keeps only the message.
     */
    public synchronized InputStream getInputStream(String filename, long start) throws IOException {
        try {
            if (guard == 0) {
                this.applyDataPortMode();
                if (start > 0L) {
                    this.client.restart(Long.toString(start));
                }
            }

            Socket dataSocket = this.client.retrieve(filename);
            return new Ftps$DataConnectionInputStream(this, dataSocket);
        } catch (FtpException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Rejects negative values with the entry-26 message and refuses changes while connected.
     */
    public synchronized void setLinger(int linger) {
        Preconditions.checkNotLess(linger, 0L, encodedStrings[26] + linger);
        this.ensureDisconnected();
        this.linger = linger;
    }

    public synchronized int getLinger() {
        return this.linger;
    }

    /**
     * Both checks use the entry-0 message followed by the path, so a missing folder and a plain
     * file give the same text.
     */
    public synchronized void setLocalDir(File localDir) {
        Preconditions.checkNotNull(localDir);
        Preconditions.checkArgument(localDir.exists(), encodedStrings[0] + localDir);
        Preconditions.checkArgument(localDir.isDirectory(), encodedStrings[0] + localDir);
        this.localDir = localDir;
    }

    /**
     * Filled on first use when still null, so later callers get the same folder.
     */
    public synchronized File getLocalDir() {
        File dir = this.localDir;
        if (guard == 0 && dir == null) {
            this.initLocalDir();
            dir = this.localDir;
        }

        return dir;
    }

    /**
     * Walks the tree under getLocalDir; uploadDir reads it after pointing localDir at the folder
     * being uploaded.
     */
    public synchronized Enumeration getLocalDirListing() {
        return new FileTreeEnumerator(this.getLocalDir().toString(), "", false, true, false);
    }

    /**
     * Unlike most methods it is not synchronized. It reads the machine-readable listing through
     * the shared MLSDParser instead of ftpFileParser and keeps the entries whose names pass the
     * pattern filter.
     */
    public Enumeration getMachineDirListing(String dir, String pattern) throws FtpException {
        Socket dataSocket = null;
        BufferedReader reader = null;
        FileNameFilter filter = this.createFilter(pattern);
        this.ensureConnected();
        this.applyDataPortMode();

        Vector result;
        try {
            dataSocket = this.client.mlsd(dir);
            // openDataInputStream wraps the socket stream in an inflater when compression is on;
            // the reader uses the wire encoding.
            reader = new BufferedReader(this.createReader(this.openDataInputStream(dataSocket)));
            Vector filteredListing = new Vector();
            Enumeration fullListing = machineListingParser.parse(reader);

            // The loop ends when the entries run out, and only then is the filtered list announced
            // to listeners; the guard tests inside only matter when guard is nonzero.
            while(true) {
                if (!fullListing.hasMoreElements()) {
                    this.fireEvent(new FtpListingEvent(this, filteredListing.elements()));
                    result = filteredListing;
                    break;
                }

                FtpFile file = (FtpFile)fullListing.nextElement();
                if (filter.accept(file.getFilename())) {
                    filteredListing.addElement(file);
                    if (guard != 0) {
                        result = filteredListing;
                        break;
                    }

                    if (guard != 0) {
                        result = filteredListing;
                        break;
                    }
                }
            }
        } catch (Exception ex) {
            // Any failure, parse errors included, becomes FtpException; the finally block still
            // closes everything and reads the final reply.
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            // The inflater, reader and socket are closed before the final reply is read, so the
            // control channel is back in step for the next command.
            if (this.isDataCompressed() && this.inflater != null) {
                this.closeInflater();
            }

            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(dataSocket);
            this.readPostTransferResponse();
        }

        return result.elements();
    }

    public Enumeration getMachineDirListing(String dir) throws FtpException {
        return this.getMachineDirListing(dir, null);
    }

    /**
     * Runs over the control channel only, with no data socket, and returns the single entry
     * MLSTRequest parsed.
     */
    public FtpFile getMachineFileListing(String filename) throws FtpException {
        MLSTRequest request = new MLSTRequest();
        request.setFilename(filename);
        request.execute(new FtpsProtocolInterpreter(this.client));
        return request.getFile();
    }

    /**
     * Reports the code of the active transfer mode object rather than transferType, so auto mode
     * reports its own code even after selectTransferType changed the server type.
     */
    public synchronized int getMode() {
        return this.transferMode.getCode();
    }

    /**
     * Returns the raw lines unparsed and fires no listing event.
     */
    public synchronized Enumeration getNameListing(String directory) throws FtpException {
        Preconditions.checkNotNull(directory);
        this.ensureConnected();
        this.applyDataPortMode();
        Socket dataSocket = this.client.nameList(directory);
        Vector lines = this.readDataLines(dataSocket);
        return lines.elements();
    }

    public synchronized Enumeration getNameListing() throws FtpException {
        return this.getNameListing("");
    }

    /**
     * With append the client appends, otherwise it stores; Ftps$DataConnectionOutputStream takes
     * the data socket, and FtpException becomes IOException keeping only the message.
     */
    public synchronized OutputStream getOutputStream(String filename, long start, boolean append) throws IOException {
        try {
            Socket dataSocket;
            if (guard == 0) {
                this.applyDataPortMode();
                if (append) {
                    dataSocket = this.client.append(filename);
                } else {
                    dataSocket = this.client.store(filename);
                }
            } else {
                dataSocket = this.client.store(filename);
            }

            return new Ftps$DataConnectionOutputStream(this, dataSocket);
        } catch (FtpException ex) {
            throw new IOException(ex.getMessage());
        }
    }

    /**
     * Forwarded straight to the client, so it needs a prior connect().
     */
    public void setNATAddress(String serverHost) throws FtpException {
        this.client.setNATAddress(serverHost);
    }

    /**
     * Read by applyDataPortMode before each data command, so a change applies to the next transfer
     * even within a session.
     */
    public synchronized void setPassive(boolean passive) {
        this.passive = passive;
    }

    public synchronized boolean getPassive() {
        return this.passive;
    }

    /**
     * Refused while connected; used by the next login().
     */
    public synchronized void setPassword(String password) {
        Preconditions.checkNotNull(password);
        this.ensureDisconnected();
        this.password = password;
    }

    public synchronized String getPassword() {
        return this.password;
    }

    /**
     * Refused while connected; used by the next connect().
     */
    public synchronized void setPort(int port) {
        this.ensureDisconnected();
        this.port = port;
    }

    public synchronized int getPort() {
        return this.port;
    }

    /**
     * Unsynchronized; stored for future clients and forwarded to an existing one.
     */
    public void setPortAddress(String address) {
        this.portAddress = address;
        if (guard != 0 || this.client != null) {
            this.client.setPortAddress(this.portAddress);
        }

    }

    public String getPortAddress() {
        return this.portAddress;
    }

    /**
     * Forwarded straight to the client, so it needs a prior connect().
     */
    public void setProtectionLevel(char level) throws FtpException {
        this.client.protectionLevel(level);
    }

    /**
     * Any exception, including a NullPointerException when there is no client or no reply yet,
     * yields -1.
     */
    public synchronized int getResponseCode() {
        try {
            return this.client.getLastResponse().getCode();
        } catch (Exception ex) {
            return -1;
        }
    }

    /**
     * Stored for future clients and forwarded to an existing one; -1 remains the value until set.
     */
    public synchronized void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
        if (guard != 0 || this.client != null) {
            this.client.setSendBufferSize(sendBufferSize);
        }

    }

    public synchronized void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
        if (guard != 0 || this.client != null) {
            this.client.setReceiveBufferSize(receiveBufferSize);
        }

    }

    /**
     * Like the client-certificate setters, this sets sslContext to null so the next connect()
     * rebuilds the context with these certificates.
     */
    public void setServerCertificates(KeyStore serverKeys) throws FtpException {
        this.ctxFactory.setCertificates(serverKeys);
        this.sslContext = null;
    }

    public void setServerCertificates(String serverKeysPath, String password) throws FtpException {
        this.ctxFactory.setCertificates(serverKeysPath, password);
        this.sslContext = null;
    }

    /**
     * The store type reaches ctxFactory before the path overload loads the file.
     */
    public void setServerCertificates(String serverKeysPath, String password, String storeType) throws FtpException {
        this.ctxFactory.setStoreType(storeType);
        this.setServerCertificates(serverKeysPath, password);
    }

    /**
     * Stored for future clients and forwarded to an existing one.
     */
    public void setShutdownCCC(boolean shutdownCCC) {
        this.shutdownCCC = shutdownCCC;
        if (guard != 0 || this.client != null) {
            this.client.setShutdownCCC(shutdownCCC);
        }

    }

    public boolean getShutdownCCC() {
        return this.shutdownCCC;
    }

    /**
     * detectParser reads the first token of this reply to choose a listing parser.
     */
    public synchronized String getSystemType() throws FtpException {
        this.ensureConnected();
        return this.client.system();
    }

    /**
     * Rejects negative values with the entry-19 message and refuses changes while connected.
     */
    public synchronized void setTimeout(int timeout) {
        Preconditions.checkNotLess(timeout, 0L, encodedStrings[19] + timeout);
        this.ensureDisconnected();
        this.timeout = timeout;
    }

    public synchronized int getTimeout() {
        return this.timeout;
    }

    public synchronized void setUsername(String username) {
        Preconditions.checkNotNull(username);
        this.ensureDisconnected();
        this.username = username;
    }

    public synchronized String getUsername() {
        return this.username;
    }

    /**
     * Stored for future clients and forwarded to an existing one.
     */
    public synchronized void setUseEPSV(boolean useEPSV) {
        this.useEPSV = useEPSV;
        if (guard != 0 || this.client != null) {
            this.client.setUseEPSV(useEPSV);
        }

    }

    public synchronized boolean getUseEPSV() {
        return this.useEPSV;
    }

    /**
     * Stored for future clients and forwarded to an existing one.
     */
    public synchronized void setUseEPRT(boolean useEPRT) {
        this.useEPRT = useEPRT;
        if (guard != 0 || this.client != null) {
            this.client.setUseEPRT(useEPRT);
        }

    }

    public synchronized boolean getUseEPRT() {
        return this.useEPRT;
    }

    public void setWireEncoding(String encodingWire) {
        this.encodingWire = encodingWire;
    }

    public String getWireEncoding() {
        return this.encodingWire;
    }

    /**
     * Despite the name it replaces the single verifier rather than adding to a set.
     */
    public void addFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
        this.setFtpsCertificateVerifier(verifier);
    }

    public void setFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
        Preconditions.checkNotNull(verifier);
        this.certificateVerifier = verifier;
    }

    public FtpsCertificateVerifier getFtpsCertificateVerifier() {
        return this.certificateVerifier;
    }

    /**
     * Clones, adds, then swaps the field, so a dispatch already walking the old list is
     * unaffected. The same listener added twice gets each event twice.
     */
    public synchronized void addFtpListener(FtpListener listener) {
        Preconditions.checkNotNull(listener);
        LinkedList l = (LinkedList)this.listeners.clone();
        l.add(listener);
        synchronized(this) {
            this.listeners = l;
        }
    }

    /**
     * Both passwords go into one command built from table entries 11 and 12 and sent with
     * issueCommandCheck, so no FtpCommandEvent carries them to listeners.
     */
    public synchronized void changePassword(String oldPassword, String newPassword) throws FtpException {
        this.issueCommandCheck(encodedStrings[11] + oldPassword + encodedStrings[12] + "" + newPassword + "");
    }

    /**
     * Opening the file can fail with IOException, which becomes FtpException; the stream is closed
     * whether the comparison succeeds or throws.
     */
    public synchronized boolean checksum(File localFile, String remoteFile) throws FtpException {
        FileInputStream fis = null;

        boolean result;
        try {
            fis = new FileInputStream(localFile);
            result = this.verifyChecksum(fis, remoteFile);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            IoUtils.closeQuietly(fis);
        }

        return result;
    }

    /**
     * Same comparison over an in-memory copy; available() on a ByteArrayInputStream is its full
     * length, so the whole array is checked.
     */
    public synchronized boolean checksum(byte[] localFile, String remoteFile) throws FtpException {
        ByteArrayInputStream in = new ByteArrayInputStream(localFile);
        return this.verifyChecksum(in, remoteFile);
    }

    /**
     * Requires an open client; the work is done by the client's clear().
     */
    public void clearCommandChannel() throws FtpException {
        this.ensureConnected();
        this.client.clear();
    }

    public synchronized void connect() throws FtpException {
        this.connect(true);
    }

    /**
     * An open session is first closed through disconnect(), so calling connect() again reconnects;
     * the retry loops in downloadDir and uploadDir rely on this.
     */
    public synchronized void connect(boolean autoLogin) throws FtpException {
        if (guard != 0) {
            this.disconnect();
        } else if (this.isConnected()) {
            this.disconnect();
        }

        ConnectionParameters cParams = null;
        // Without a proxy host the direct form is used; the proxy fields are read only in the
        // other form.
        if (this.proxyHostname == null) {
            cParams = new ConnectionParameters(this.hostname, this.port, this.timeout);
        } else {
            cParams = new ConnectionParameters(this.hostname, this.port, this.timeout, this.proxyHostname, this.proxyPort, this.proxyUsername, this.proxyPassword, this.proxyType);
        }

        SSLContext context;
        // A context from setContext wins; otherwise ctxFactory builds one from its current keys
        // and settings.
        if (guard == 0 && this.sslContext != null) {
            context = this.sslContext;
        } else {
            context = this.ctxFactory.getContext();
        }

        // The strategy gets this instance, the connection parameters, the context, the cipher list
        // and the debug logger.
        this.client = this.connectionStrategy.createClient(this, cParams, context, this.enabledCiphers, this.debugLogger);
        this.client.serverHost = null;
        // Settings made before connecting live only in fields, so they are pushed onto each new
        // client here; the portAddress follows only when set.
        this.client.setSendBufferSize(this.sendBufferSize);
        this.client.setReceiveBufferSize(this.receiveBufferSize);
        this.client.setUseEPSV(this.useEPSV);
        this.client.setUseEPRT(this.useEPRT);
        this.client.setConnectBeforeCommand(this.connectBeforeCommand);
        if (guard == 0 && this.portAddress != null) {
            this.client.setPortAddress(this.portAddress);
        }

        // Fires before login, so listeners learn of the connection even if login() then throws.
        this.fireEvent(new FtpConnectedEvent(this, this.hostname));
        if (guard == 0) {
            // With autoLogin false the caller must call login() later; the feature request and
            // getDir still run now, and a failure of either is absorbed.
            if (autoLogin) {
                this.login();
            }

            // A failed feature request leaves featuresSupported false and the cached list empty,
            // so isFeatureSupported then answers false for every name.
            this.loadFeatures();

            try {
                // A failure is ignored and currentDir keeps its earlier value, which is null on a
                // first connection.
                this.currentDir = this.getDir();
            } catch (Exception ex) {
            }
        }

        // Compression is requested only when the caller asked for it; otherwise dataCompressed is
        // cleared so no stream of this session is wrapped.
        if (guard == 0 && this.compression) {
            this.enableDataCompression();
            return;
        }

        this.dataCompressed = false;
    }

    /**
     * A new Vector replaces the old one, so lines from an earlier connection don't remain after
     * reconnecting.
     */
    private void loadFeatures() {
        try {
            this.features = new Vector();

            Enumeration serverFeatures = this.getFeatures();
            while (serverFeatures.hasMoreElements()) {
                this.features.add(serverFeatures.nextElement().toString());
                if (guard != 0) {
                    return;
                }
            }

            // Set only after every line has been copied.
            this.featuresSupported = true;
        } catch (FtpException ex) {
            this.featuresSupported = false;
        }

    }

    /**
     * Reports whether the feature request at the last connect() succeeded.
     */
    public boolean getServerFeaturesCommandSuccessful() {
        return this.featuresSupported;
    }

    /**
     * With recurse set, deleteRecursive finishes with a plain deleteDir on the same name, which
     * fires the event, so this method returns without firing a second one.
     */
    public synchronized void deleteDir(String dirname, boolean recurse) throws FtpException {
        Preconditions.checkNotNull(dirname);
        this.ensureConnected();
        if (guard == 0) {
            if (recurse) {
                this.deleteRecursive(dirname);
                return;
            }

            this.client.removeDirectory(dirname);
        }

        this.fireEvent(new FtpDeleteDirEvent(this, dirname, this.currentDir));
    }

    public synchronized void deleteDir(String dirname) throws FtpException {
        this.deleteDir(dirname, false);
    }

    /**
     * The event carries the name as given and currentDir, not a resolved path.
     */
    public synchronized void deleteFile(String filename) throws FtpException {
        Preconditions.checkNotNull(filename);
        this.ensureConnected();
        this.client.delete(filename);
        this.fireEvent(new FtpDeleteFileEvent(this, filename, this.currentDir));
    }

    /**
     * isConnected sends a NOOP first. A failing QUIT is ignored, so the socket is still closed and
     * the disconnected event still fires.
     */
    public synchronized void disconnect() {
        if (guard != 0 || this.isConnected()) {
            try {
                this.client.quit();
            } catch (Exception ex) {
            }

            this.client.close();
            this.fireEvent(new FtpDisconnectedEvent(this, this.hostname));
        }

    }

    public synchronized void download(OutputStream os, String filename) throws FtpException {
        this.downloadToStream(os, filename, 0L);
    }

    /**
     * The local file is created, or emptied if it exists, before the transfer starts. On
     * FtpException it is deleted only when still empty, so a file that received some bytes is
     * kept.
     */
    public synchronized File download(String localFile, String remoteFile) throws FtpException {
        File localFileRef = new File(this.getLocalDir(), localFile);
        OutputStream os = openFileOutputStream(localFileRef);

        try {
            this.download(os, remoteFile);
        } catch (FtpException ex) {
            if (guard == 0 && localFileRef.length() == 0L) {
                localFileRef.delete();
            }

            throw ex;
        } finally {
            IoUtils.closeQuietly(os);
        }

        return localFileRef;
    }

    /**
     * Uses the remote name as the local name under getLocalDir.
     */
    public synchronized File download(String filename) throws FtpException {
        return this.download(filename, filename);
    }

    /**
     * Copies a remote tree: enters the directory, makes a local folder named after the path's last
     * segment, downloads plain files and recurses into subdirectories. Each name passes
     * checkLocalTarget first, so an entry whose canonical path leaves the local folder aborts with
     * FtpException. The finally block restores the remote directory and local folder.
     */
    public synchronized void downloadDir(String dirname) throws FtpException {
        Preconditions.checkNotNull(dirname);
        this.ensureConnected();
        // Saved before any change so the finally block can return here even after a failure deep
        // in the recursion.
        String cwdCopy = this.currentDir;
        this.setDir(dirname);
        File localdirCopy = this.getLocalDir();

        try {
            String dstDir = getLastPathSegment(dirname);
            // A last segment equal to UP_DIR does not get a local folder of its own; files then
            // land in the current local folder.
            if (!dstDir.equals(UP_DIR)) {
                this.setLocalDir(this.makeLocalDir(dstDir));
            }

            Enumeration files = this.getDirListing();

            while(guard != 0 || files.hasMoreElements()) {
                // An interrupt stops at the next entry; the finally block still restores both
                // directories.
                if (this.interrupted()) {
                    break;
                }

                FtpFile file = (FtpFile)files.nextElement();
                if (!file.isDirectory()) {
                    this.checkLocalTarget(file.getFilename());
                    this.download(file.getFilename());
                } else if (!isCurrentOrParentDir(file)) {
                    this.checkLocalTarget(file.getFilename());
                    this.downloadDir(file.getFilename());
                }

                if (guard != 0) {
                    break;
                }
            }
        } finally {
            this.setDir(cwdCopy);
            this.setLocalDir(localdirCopy);
        }

    }

    /**
     * No wait between retries: the interval is zero seconds.
     */
    public synchronized void downloadDir(String dirname, int maxTries, boolean allowResumes) throws FtpException {
        this.downloadDir(dirname, maxTries, 0, allowResumes);
    }

    /**
     * Lists every remote file and creates every local folder once, then retries the copy loop.
     * After each failure it waits retryInterval seconds, reconnects and continues with the files
     * still queued. With maxTries 2 there are at most three attempts: counts 0 and 1 retry, and a
     * failure at count 2 throws FtpException with the last message.
     */
    public synchronized void downloadDir(String dirname, int maxTries, int retryInterval, boolean allowResumes) throws FtpException {
        Preconditions.checkNotNull(dirname);
        this.ensureConnected();
        String cwdCopy = this.currentDir;
        this.setDir(dirname);
        File localdirCopy = this.getLocalDir();
        boolean done = false;
        String dstDir = getLastPathSegment(dirname);
        if (!dstDir.equals(UP_DIR)) {
            this.setLocalDir(this.makeLocalDir(dstDir));
        }

        // Full paths of every file under the tree; downloadFiles removes each one after it is
        // done, so a retry skips finished files.
        Vector remoteFiles = this.listRemoteFiles(dirname);
        // listRemoteDirs returns only the deepest directories; makeLocalDir uses mkdirs, so their
        // parents are created too.
        this.makeLocalDirs(this.listRemoteDirs(dirname), new File(dirname));
        // These two values are where downloadFiles returns before each file, which lets a fresh
        // connection after a retry resume in the right place.
        String currRemoteDir = this.currentDir;
        File currLocalDir = this.getLocalDir();
        int tryCounter = 0;

        while(guard != 0 || tryCounter <= maxTries) {
            if (this.interrupted()) {
                break;
            }

            try {
                this.downloadFiles(currRemoteDir, currLocalDir, allowResumes, remoteFiles);
                done = true;
            } catch (Exception ex) {
                if (tryCounter >= maxTries) {
                    throw new FtpException(ex.getMessage());
                }

                try {
                    // The interval is in seconds; an interrupt during the wait is swallowed and
                    // the retry goes ahead.
                    Thread.sleep((long)(retryInterval * 1000));
                } catch (InterruptedException ie) {
                }

                this.disconnect();
                // connect() uses autoLogin true, so the retry logs in again and the server type is
                // set afresh.
                this.connect();
            }

            // On success both directories are put back and the loop ends.
            if (done) {
                this.setDir(cwdCopy);
                this.setLocalDir(localdirCopy);
                if (guard == 0) {
                    break;
                }
            }

            ++tryCounter;
            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Treats remoteFiles as a queue: the head is removed only after it downloads and, when asked,
     * its checksum matches, so an exception leaves it at the head for the caller's next attempt.
     */
    private void downloadFiles(String currRemoteDir, File currLocalDir, boolean allowResumes, Vector remoteFiles) throws IOException, FtpException {
        File currentRemoteDir = new File(currRemoteDir);

        while(guard != 0 || remoteFiles.size() > 0) {
            if (this.interrupted()) {
                break;
            }

            // Re-entered for every file because the previous file may have moved into a subfolder,
            // and because a reconnect resets the server directory.
            this.setDir(currRemoteDir);
            this.setLocalDir(currLocalDir);
            String nextRemoteFile = (String)remoteFiles.elementAt(0);
            File nextRemoteFileRef = new File(nextRemoteFile);
            // For a file in a subfolder this gives the folder relative to the tree root; the
            // session enters that remote folder and its local twin, created if missing, so
            // download() can use the bare name.
            String rDir = FileUtils.getRelativeDir(currentRemoteDir, nextRemoteFileRef);
            if (guard == 0 && rDir != null && !rDir.equals("")) {
                this.checkLocalTarget(rDir);
                this.setDir(rDir);
                this.setLocalDir(this.makeLocalDir(rDir));
            }

            this.checkLocalTarget(nextRemoteFileRef.getName());
            this.download(nextRemoteFileRef.getName());
            File localFile = new File(this.getLocalDir() + "" + nextRemoteFileRef.getName());
            // The checksum runs only for non-empty files, when resumes are allowed and the server
            // lists the feature in entry 2; a mismatch throws with entry 3, which the retry loop
            // in downloadDir catches.
            if (localFile.length() > 0L && allowResumes && this.isFeatureSupported(encodedStrings[2])) {
                String remotePath = this.currentDir;
                if (!remotePath.endsWith("") && !remotePath.endsWith("")) {
                    remotePath = remotePath + "";
                }

                boolean isEqual = this.checksum(localFile, remotePath + nextRemoteFileRef.getName());
                if (!isEqual) {
                    throw new FtpException(encodedStrings[3]);
                }
            }

            // Removed only after success, so a failure above leaves the file queued.
            remoteFiles.remove(0);
            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Unsynchronized and touches only the volatile flag, so another thread can call it while a
     * bulk operation holds the lock. The flag stays set until reset(), and later bulk calls stop
     * at their first check.
     */
    public void interrupt() {
        this.interrupted = true;
    }

    public boolean interrupted() {
        return this.interrupted;
    }

    /**
     * Fires FtpCommandEvent with the raw command before sending it; issueCommandCheck sends the
     * same request without an event.
     */
    public synchronized String issueCommand(String command) throws FtpException {
        Preconditions.checkNotNull(command);
        this.ensureConnected();
        this.fireEvent(new FtpCommandEvent(this, command));
        return this.issueCommandCheck(command);
    }

    /**
     * The reply object is returned as text; callers such as getFilesize split it on whitespace.
     */
    public synchronized String issueCommandCheck(String command) throws FtpException {
        Preconditions.checkNotNull(command);
        this.ensureConnected();
        return this.client.sendRequest(command).toString();
    }

    /**
     * Authentication comes first, then the listing parser is picked from the system type, then
     * binary is forced. Before this transferType is AUTO, so the first login always sends the
     * binary type request.
     */
    public void login() throws FtpException {
        this.connectionStrategy.authenticate(this.client, this.username, this.password, this.account);
        this.detectParser();
        this.setBinary();
    }

    public synchronized void makeDir(String dirname) throws FtpException {
        Preconditions.checkNotNull(dirname);
        this.ensureConnected();
        this.client.makeDirectory(dirname);
        this.fireEvent(new FtpCreateDirEvent(this, dirname, this.currentDir));
    }

    /**
     * A path starting with the current directory is first made relative to it. Each token is
     * entered, and created only when entering fails; the session ends back in the starting
     * directory.
     */
    public synchronized void makeDirRecursive(String dir) throws FtpException {
        String cwdCopy = this.currentDir;
        if (dir.indexOf(cwdCopy) == 0) {
            dir = dir.substring(cwdCopy.length());
        }

        StringTokenizer pathNames = new StringTokenizer(dir, "");

        while(guard != 0 || pathNames.hasMoreElements()) {
            String nextDir = (String)pathNames.nextElement();

            try {
                // Entering first means existing parts are reused without a create request.
                this.setDir(nextDir);
            } catch (FtpException ex) {
                this.makeDir(nextDir);
                this.setDir(nextDir);
            }

            if (guard != 0) {
                break;
            }
        }

        this.setDir(cwdCopy);
    }

    /**
     * Returns the File whether or not mkdirs succeeded, so a failure only shows later when writing
     * into it.
     */
    public synchronized File makeLocalDir(String dirname) {
        Preconditions.checkNotNull(dirname);
        File newdir = new File(this.getLocalDir(), dirname);
        if (guard == 0 && !newdir.exists()) {
            newdir.mkdirs();
        }

        return newdir;
    }

    /**
     * Matching directories go to deleteDir without recursion, and an interrupt stops at the next
     * entry.
     */
    public synchronized void mdelete(String filePattern) throws FtpException {
        FileNameFilter filter = this.createFilter(filePattern);
        Enumeration files = this.getDirListing();

        while(guard != 0 || files.hasMoreElements()) {
            if (this.interrupted()) {
                break;
            }

            FtpFile file = (FtpFile)files.nextElement();
            String name = file.getFilename();
            if (filter.accept(name)) {
                if (file.isDirectory()) {
                    this.deleteDir(name);
                } else {
                    this.deleteFile(name);
                }
            }

            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Each element's toString() is the remote name and, under getLocalDir, the local name; unlike
     * mdownload(String) no checkLocalTarget test runs.
     */
    public synchronized void mdownload(Enumeration files) throws FtpException {
        while(guard != 0 || files.hasMoreElements()) {
            if (this.interrupted()) {
                break;
            }

            String nextFile = files.nextElement().toString();
            if (nextFile != null) {
                this.download(nextFile);
            }

            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Directories are skipped and each matched name passes checkLocalTarget before download.
     */
    public synchronized void mdownload(String filePattern) throws FtpException {
        FileNameFilter filter = this.createFilter(filePattern);
        Enumeration files = this.getDirListing();

        while (files.hasMoreElements()) {
            if (this.interrupted()) {
                return;
            }

            FtpFile nextFile = (FtpFile)files.nextElement();
            String name = nextFile.getFilename();
            if (nextFile.isDirectory()) {
                continue;
            }

            if (filter.accept(name)) {
                this.checkLocalTarget(name);
                this.download(name);
            }

            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Elements must be Strings naming files relative to getLocalDir; any other type causes
     * ClassCastException.
     */
    public synchronized void mupload(Enumeration files) throws FtpException {
        while(guard != 0 || files.hasMoreElements()) {
            if (this.interrupted()) {
                break;
            }

            String nextFile = (String)files.nextElement();
            if (nextFile != null) {
                this.upload(nextFile);
            }

            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Matches the immediate entries of the local folder; a matched folder reaches upload(File),
     * which hands it to uploadDir, so folders are uploaded whole.
     */
    public synchronized void mupload(String filePattern) throws FtpException {
        FileNameFilter filter = this.createFilter(filePattern);
        File[] files = this.getLocalDir().listFiles();

        for(int i = 0; guard != 0 || i < files.length; ++i) {
            if (this.interrupted()) {
                break;
            }

            boolean accepted = filter.accept(files[i].getName());
            if (guard != 0 || accepted) {
                this.upload(files[i]);
            }

            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * isConnected uses this as its liveness probe.
     */
    public synchronized String noop() throws FtpException {
        this.ensureConnected();
        return this.client.noop().toString();
    }

    /**
     * Reads one more reply from the client with no connection check; enableDataCompression uses it
     * after sendCommand.
     */
    public String readResponse() throws FtpException {
        return this.client.readResponse().toString();
    }

    /**
     * LinkedList.remove drops only the first occurrence, so a listener added twice stays once.
     */
    public synchronized void removeFtpListener(FtpListener listener) {
        LinkedList l = (LinkedList)this.listeners.clone();
        l.remove(listener);
        synchronized(this) {
            this.listeners = l;
        }
    }

    /**
     * The event carries both names and currentDir.
     */
    public synchronized void renameFile(String srcName, String destName) throws FtpException {
        Preconditions.checkNotNull(srcName);
        Preconditions.checkNotNull(destName);
        this.ensureConnected();
        this.client.rename(srcName, destName);
        this.fireEvent(new FtpRenameFileEvent(this, srcName, destName, this.currentDir));
    }

    /**
     * Clears the flag set by interrupt() so bulk operations run again.
     */
    public void reset() {
        this.interrupted = false;
    }

    public synchronized File resumeDownload(String filename, long byteToStartAt) throws FtpException {
        return this.resumeDownload(filename, filename, byteToStartAt);
    }

    /**
     * Position 0 is a plain download. Otherwise the tail is downloaded into a temporary file in
     * the process working directory, named from the current time and entry 21, then written into
     * the local file at the offset, and the temporary file is deleted in finally. With
     * startPosition 1000 and a 1500-byte remote file, 500 bytes are fetched and written at bytes
     * 1000 to 1499.
     */
    public synchronized File resumeDownload(String localFile, String remoteFile, long startPosition) throws FtpException {
        if (startPosition == 0L) {
            return this.download(localFile, remoteFile);
        } else {
            File localFileRef = new File(this.getLocalDir(), localFile);
            File temp = new File(System.currentTimeMillis() + encodedStrings[21]);
            FileOutputStream fos = null;
            RandomAccessFile raf = null;
            BufferedInputStream tempBuffer = null;

            File result;
            try {
                fos = new FileOutputStream(temp);
                this.downloadToStream(fos, remoteFile, startPosition);
                // Opened in the mode from entry 20; seek places the write at the offset and leaves
                // the bytes before it as they are.
                raf = new RandomAccessFile(localFileRef, encodedStrings[20]);
                raf.seek(startPosition);
                tempBuffer = new BufferedInputStream(new FileInputStream(temp));
                // Copies in chunks of blockTransferSize bytes until read returns -1.
                byte[] data = new byte[this.blockTransferSize];
                int read = tempBuffer.read(data);

                while(guard != 0 || read != -1) {
                    raf.write(data, 0, read);
                    read = tempBuffer.read(data);
                    if (guard != 0) {
                        break;
                    }
                }

                result = localFileRef;
            } catch (IOException ex) {
                throw new FtpException(ex.getMessage(), ex);
            } finally {
                IoUtils.closeQuietly(fos);
                IoUtils.closeQuietly(tempBuffer);
                // May be null when the download fails before the file is opened; the local
                // closeQuietly absorbs that.
                closeQuietly(raf);
                temp.delete();
            }

            return result;
        }
    }

    public synchronized void resumeUpload(File localFile, long startPosition) throws FtpException {
        this.resumeUpload(localFile, localFile.getName(), startPosition);
    }

    /**
     * filesize is what remains after the offset: a 1500-byte file resumed at 1000 reports 500. The
     * local stream skips the same count, and the restart offset is sent before the store command.
     */
    public synchronized void resumeUpload(File localFile, String remoteFile, long startPosition) throws FtpException {
        Preconditions.checkNotNull(localFile);
        this.ensureConnected();
        long filesize = localFile.length() - startPosition;
        InputStream is = openFileInputStream(localFile);
        Socket dataSocket = null;
        OutputStream outputStream = null;

        try {
            is.skip(startPosition);
            this.applyDataPortMode();
            this.client.restart(Long.toString(startPosition));
            dataSocket = this.client.store(remoteFile);
            outputStream = dataSocket.getOutputStream();
            this.transmitStream(is, outputStream, remoteFile, filesize, startPosition);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            // The deflater must finish before the socket closes so its trailer is written; then
            // the stream and socket close and the final reply is read.
            if (this.isDataCompressed() && this.deflater != null) {
                this.closeDeflater();
            }

            IoUtils.closeQuietly(is);
            IoUtils.closeQuietly(outputStream);
            IoUtils.closeQuietly(dataSocket);
            this.readPostTransferResponse();
        }

    }

    public synchronized void resumeUpload(String filename, long startPosition) throws FtpException {
        this.resumeUpload(filename, filename, startPosition);
    }

    /**
     * Resolves the local name against getLocalDir before delegating.
     */
    public synchronized void resumeUpload(String localFile, String remoteFile, long startPosition) throws FtpException {
        File localFileRef = new File(this.getLocalDir(), localFile);
        this.resumeUpload(localFileRef, remoteFile, startPosition);
    }

    /**
     * Anything that isn't a plain file, a directory or a missing path, goes to uploadDir, whose
     * checks reject a missing path.
     */
    public synchronized void upload(File localFile, String remoteFile, boolean append) throws FtpException {
        if (guard != 0 || localFile.isFile()) {
            InputStream is = openFileInputStream(localFile);

            try {
                this.storeStream(is, remoteFile, append, localFile.length(), 0L, false);
            } finally {
                IoUtils.closeQuietly(is);
            }

        } else {
            this.uploadDir(localFile);
        }
    }

    public synchronized void upload(File localFile, boolean append) throws FtpException {
        this.upload(localFile, localFile.getName(), append);
    }

    public synchronized void upload(File localFile, String remoteFile) throws FtpException {
        this.upload(localFile, remoteFile, false);
    }

    public synchronized void upload(File localFile) throws FtpException {
        this.upload(localFile, false);
    }

    /**
     * An empty remoteFile uploads under the local name. Otherwise an existing file with the local
     * name is deleted, ignoring errors, after the upload to the combined name, and the combined
     * name is renamed onto the local name. An interrupt right after the upload leaves the combined
     * name in place.
     */
    public synchronized void upload(String remoteFile, File localFile) throws FtpException {
        boolean restoreName = TextUtils.isNotEmpty(remoteFile);
        if (!restoreName) {
            this.upload(localFile, false);
            return;
        }

        // Upload under a temporary name, then rename it to the local file's name.
        String newRemoteFile = remoteFile.startsWith("") ? localFile.getName() + remoteFile : localFile.getName() + "" + remoteFile;
        this.upload(localFile, newRemoteFile);
        if (this.interrupted) {
            return;
        }

        String orgName = localFile.getName();

        try {
            this.deleteFile(orgName);
        } catch (FtpException ex) {
        }

        try {
            this.renameFile(newRemoteFile, orgName);
            return;
        } catch (FtpException ex) {
            // With guard at zero a failed rename is rethrown.
            if (guard == 0) {
                throw ex;
            }
        }

        this.upload(localFile, false);
    }

    public synchronized void upload(String localFile, String remoteFile, boolean append) throws FtpException {
        File localFileRef = new File(this.getLocalDir(), localFile);
        this.upload(localFileRef, remoteFile, append);
    }

    public synchronized void upload(String localFile, String remoteFile) throws FtpException {
        this.upload(localFile, remoteFile, false);
    }

    public synchronized void upload(String localFile, boolean append) throws FtpException {
        this.upload(localFile, localFile, append);
    }

    public synchronized void upload(String localFile) throws FtpException {
        this.upload(localFile, false);
    }

    /**
     * The array length is reported as the size to the transfer mode.
     */
    public synchronized void upload(byte[] contents, String remoteFile, boolean append) throws FtpException {
        ByteArrayInputStream in = new ByteArrayInputStream(contents);
        this.storeStream(in, remoteFile, append, (long)contents.length, 0L, false);
    }

    public synchronized void upload(byte[] contents, String remoteFile) throws FtpException {
        this.upload(contents, remoteFile, false);
    }

    /**
     * available() only estimates the bytes readable without blocking, so the reported size can be
     * below the stream's true length; -1 is reported when the call throws.
     */
    public synchronized void upload(InputStream is, String remoteFile, boolean append) throws FtpException {
        long filesize = -1L;

        try {
            filesize = (long)is.available();
        } catch (IOException ex) {
            filesize = -1L;
        }

        this.storeStream(is, remoteFile, append, filesize, 0L, false);
    }

    public synchronized void upload(InputStream is, String remoteFile) throws FtpException {
        this.upload(is, remoteFile, false);
    }

    public synchronized void uploadDir(File localdir) throws FtpException {
        this.uploadDir(localdir, null);
    }

    /**
     * Creates the remote folder, ignoring any FtpException, enters it, and makes localdir the
     * local base so getLocalDirListing lists its entries. Files go through upload(String, File)
     * with the prefix and subfolders recurse; the finally block restores both directories.
     */
    public synchronized void uploadDir(File localdir, String remoteDirPrefix) throws FtpException {
        Preconditions.checkNotNull(localdir);
        Preconditions.checkArgument(localdir.isDirectory(), encodedStrings[0] + localdir);
        Preconditions.checkArgument(localdir.exists(), encodedStrings[0] + localdir);

        try {
            this.makeDir(localdir.getName());
        } catch (FtpException ex) {
        }

        String cwdCopy = this.currentDir;
        this.setDir(localdir.getName());
        File localdirCopy = this.getLocalDir();
        this.setLocalDir(localdir);

        try {
            Enumeration files = this.getLocalDirListing();

            while(guard != 0 || files.hasMoreElements()) {
                if (this.interrupted()) {
                    break;
                }

                File file = (File)files.nextElement();
                if (file.isFile()) {
                    this.upload(remoteDirPrefix, file);
                } else if (!isCurrentOrParentDir(file)) {
                    // Self and parent entries are skipped so the recursion can't loop on them.
                    this.uploadDir(file, remoteDirPrefix);
                }

                if (guard != 0) {
                    break;
                }
            }
        } finally {
            this.setDir(cwdCopy);
            this.setLocalDir(localdirCopy);
        }

    }

    public synchronized void uploadDir(File localdir, int maxTries, boolean allowResumes) throws FtpException {
        this.uploadDir(localdir, maxTries, allowResumes, null);
    }

    public synchronized void uploadDir(File localdir, int maxTries, boolean allowResumes, String remoteDirPrefix) throws FtpException {
        this.uploadDir(localdir, maxTries, 0, allowResumes, remoteDirPrefix);
    }

    /**
     * Lists every local file and creates every remote folder first, then retries the upload loop.
     * Each failure waits retryInterval seconds and reconnects, continuing with the files still
     * queued. With maxTries 1 there are at most two attempts before FtpException.
     */
    public synchronized void uploadDir(File localdir, int maxTries, int retryInterval, boolean allowResumes, String remoteDirPrefix) throws FtpException {
        Preconditions.checkNotNull(localdir);
        Preconditions.checkArgument(localdir.isDirectory(), encodedStrings[0] + localdir);
        Preconditions.checkArgument(localdir.exists(), encodedStrings[0] + localdir);
        String cwdCopy = this.currentDir;
        boolean done = false;

        try {
            this.makeDir(localdir.getName());
        } catch (FtpException ex) {
        }

        this.setDir(localdir.getName());
        File localdirCopy = this.getLocalDir();
        this.setLocalDir(localdir);
        // The queue of local paths; uploadFiles removes each one after it succeeds.
        Vector localFiles = FileUtils.listAllFiles(localdir);
        // Builds each local subfolder's path on the server relative to the folder just entered.
        this.makeRemoteDirs(FileUtils.listAllDirs(localdir), localdir, this.currentDir);
        // uploadFiles computes every subfolder path from this value, so a reconnect doesn't change
        // where files go.
        String currRemoteDir = this.currentDir;
        int failCounter = 0;

        while(guard != 0 || failCounter <= maxTries) {
            if (this.interrupted()) {
                break;
            }

            try {
                this.uploadFiles(currRemoteDir, allowResumes, remoteDirPrefix, localFiles, localdir);
                done = true;
            } catch (Exception ex) {
                if (failCounter >= maxTries) {
                    throw new FtpException(ex.getMessage());
                }

                try {
                    // The interval is in seconds; an interrupt during the wait is swallowed.
                    Thread.sleep((long)(retryInterval * 1000));
                } catch (InterruptedException ie) {
                }

                this.disconnect();
                this.connect();
            }

            if (done) {
                this.setDir(cwdCopy);
                this.setLocalDir(localdirCopy);
                if (guard == 0) {
                    break;
                }
            }

            ++failCounter;
            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Works through localFiles as a queue; a file is removed only after it uploads and, when
     * asked, its checksum matches, so a failure leaves it for the next attempt.
     */
    private void uploadFiles(String remoteDir, boolean allowResumes, String remoteDirPrefix, Vector localFiles, File localdir) throws FtpException, IOException {
        while(guard != 0 || localFiles.size() > 0) {
            if (this.interrupted()) {
                break;
            }

            String nextLocalFile = (String)localFiles.elementAt(0);
            File nextLocalFileRef = new File(nextLocalFile);
            String rdir = FileUtils.getRelativeDir(localdir, nextLocalFileRef);
            String newRemoteDir = this.joinPath(remoteDir, rdir);
            // Files in subfolders need the matching remote folder. When entering it fails, the
            // session goes back to remoteDir and makeRemotePath builds the path, leaving the
            // session inside it.
            if (rdir != null && !rdir.equals("")) {
                try {
                    this.setDir(newRemoteDir);
                } catch (Exception ex) {
                    this.setDir(remoteDir);
                    this.makeRemotePath(rdir);
                }
            }

            if (nextLocalFileRef.isFile()) {
                this.upload(remoteDirPrefix, nextLocalFileRef);
                // The checksum runs only for non-empty files, when resumes are allowed and the
                // server lists the entry-2 feature; a mismatch throws with entry 3.
                if (nextLocalFileRef.length() > 0L && allowResumes && this.isFeatureSupported(encodedStrings[2])) {
                    String remotePath = this.currentDir;
                    if (!remotePath.endsWith("") && !remotePath.endsWith("")) {
                        remotePath = remotePath + "";
                    }

                    boolean isEqual = this.checksum(nextLocalFileRef, remotePath + nextLocalFileRef.getName());
                    if (!isEqual) {
                        throw new FtpException(encodedStrings[3]);
                    }
                }
            }

            // Removed by value rather than by index.
            localFiles.remove(nextLocalFile);
            if (guard != 0) {
                break;
            }
        }

    }

    private String joinPath(String dir1, String dir2) {
        return dir1.endsWith("") ? dir1 + dir2 : dir1 + "" + dir2;
    }

    private boolean isSameOrParentPath(String dir1, String dir2) {
        if (dir1.equals(dir2)) {
            return true;
        } else if (dir1.endsWith("") && !dir2.endsWith("")) {
            return dir1.substring(0, dir1.lastIndexOf("")).equals(dir2);
        } else if (dir2.endsWith("") && !dir1.endsWith("")) {
            return dir2.substring(0, dir2.lastIndexOf("")).equals(dir1);
        } else {
            return false;
        }
    }

    public synchronized String uploadUnique(String filename) throws FtpException {
        return this.uploadUnique(new File(filename));
    }

    public synchronized String uploadUnique(String filename, boolean append) throws FtpException {
        return this.uploadUnique(new File(filename), append);
    }

    /**
     * Defaults to passing the local name as the prefix for the name the server chooses.
     */
    public synchronized String uploadUnique(File localFile) throws FtpException {
        return this.uploadUnique(localFile, true);
    }

    /**
     * With append the local name is the prefix; without it the prefix is null and
     * findMatchingToken takes the last token of the reply.
     */
    public synchronized String uploadUnique(File localFile, boolean append) throws FtpException {
        InputStream is = openFileInputStream(localFile);

        try {
            return append ? this.uploadUnique(is, localFile.getName()) : this.uploadUnique(is, null);
        } finally {
            IoUtils.closeQuietly(is);
        }
    }

    /**
     * Size 0 is reported to the transfer mode, and the result is the name token picked from the
     * server's reply.
     */
    public synchronized String uploadUnique(InputStream is, String prefix) throws FtpException {
        return this.storeStream(is, prefix, false, 0L, 0L, true);
    }

    /**
     * The list is read once into a local, so listeners added or removed during dispatch affect
     * only later events. A listener that throws stops the dispatch and the exception reaches the
     * caller.
     */
    protected void fireEvent(FtpEvent evt) {
        LinkedList l = this.listeners;

        for (Object item : l) {
            FtpListener listener = (FtpListener)item;
            evt.accept(listener);
            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Reads the current list's size.
     */
    protected synchronized boolean hasListeners() {
        return this.listeners.size() > 0;
    }

    private static boolean isCurrentOrParentDir(File file) {
        return isCurrentOrParentDir(file.getName());
    }

    private static boolean isCurrentOrParentDir(FtpFile file) {
        return isCurrentOrParentDir(file.getFilename());
    }

    private static boolean isCurrentOrParentDir(String dirname) {
        return dirname.equals("") || dirname.equals(UP_DIR);
    }

    /**
     * downloadDir names the new local folder after this result.
     */
    private static String getLastPathSegment(String path) {
        path = path.trim();
        if (path.startsWith("")) {
            path = path.substring(1, path.lastIndexOf(""));
        }

        if (path.equals("")) {
            return path;
        }

        if (path.equals("")) {
            return path;
        }

        if (path.endsWith("")) {
            path = path.substring(0, path.length() - 1);
        } else if (path.endsWith("")) {
            path = path.substring(0, path.length() - 1);
        }

        if (path.indexOf("") != -1) {
            return path.substring(path.lastIndexOf("") + 1);
        }

        if (path.indexOf("") != -1) {
            return path.substring(path.lastIndexOf("") + 1);
        }

        return path;
    }

    /**
     * A missing file turns into FtpException with the original as cause.
     */
    private static InputStream openFileInputStream(File file) throws FtpException {
        try {
            return new FileInputStream(file);
        } catch (FileNotFoundException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Catches any exception, so a refusal from a security manager also becomes FtpException.
     */
    private static OutputStream openFileOutputStream(File file) throws FtpException {
        try {
            return new FileOutputStream(file);
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Enters the directory and lists it, so each check costs a directory change, a data connection
     * and a change back.
     */
    private boolean isEmptyDirectory(FtpFile directory) throws FtpException {
        boolean empty = true;
        String currentDirCopy = this.currentDir;
        this.setDir(directory.getFilename());
        Enumeration lines = this.getDirListing();

        while(lines.hasMoreElements()) {
            FtpFile nextFile = (FtpFile)lines.nextElement();
            if (!isCurrentOrParentDir(nextFile)) {
                empty = false;
                if (guard == 0) {
                    break;
                }
            }

            if (guard != 0) {
                break;
            }
        }

        this.setDir(currentDirCopy);
        return empty;
    }

    /**
     * CRCComputer gets available() as the length; for the file and byte-array streams used here
     * that is the remaining byte count. The result is lowercase hex without leading zeros, so
     * 0x0A1B becomes a1b, and verifyChecksum compares case-insensitively.
     */
    private String computeLocalChecksum(InputStream inputStream) throws FtpException {
        try {
            CRCComputer crc = new CRCComputer();
            long computedCrcLong = crc.compute(inputStream, inputStream.available());
            return Long.toHexString(computedCrcLong);
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * Opening errors become FtpException and the stream is closed either way.
     */
    public String getLocalChecksum(File filename) throws FtpException {
        String localCrc = null;
        FileInputStream fis = null;

        try {
            fis = new FileInputStream(filename);
            localCrc = this.computeLocalChecksum(fis);
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            IoUtils.closeQuietly(fis);
        }

        return localCrc;
    }

    /**
     * Returns only the deepest directories. An empty subdirectory is recorded as dirname joined
     * with its name, while a non-empty one is entered and searched in turn; mkdirs in makeLocalDir
     * later creates the parents of each leaf.
     */
    private Vector listRemoteDirs(String dirname) throws FtpException {
        Vector allDirs = new Vector();
        Enumeration files = this.getDirListing();
        if (!dirname.endsWith("") && !dirname.endsWith("")) {
            dirname = dirname + "";
        }

        while (files.hasMoreElements()) {
            FtpFile nextFile = (FtpFile)files.nextElement();
            if (!nextFile.isDirectory()) {
                continue;
            }

            if (isCurrentOrParentDir(nextFile)) {
                continue;
            }

            // Each test enters and lists the subdirectory, so large trees cost one listing per
            // folder.
            if (this.isEmptyDirectory(nextFile)) {
                allDirs.add(dirname + nextFile.getFilename());
                continue;
            }

            String currentDirCopy = this.currentDir;
            // Entering first makes the nested getDirListing list the subdirectory; the saved
            // directory is restored after the recursion.
            this.setDir(nextFile.getFilename());
            allDirs.addAll(this.listRemoteDirs(dirname + nextFile.getFilename()));
            this.setDir(currentDirCopy);
            if (guard != 0) {
                break;
            }
        }

        return allDirs;
    }

    /**
     * Fails with entry 10 when the entry-2 feature is missing. On a failed request it retries once
     * with the name part rewritten, but only when the name has a space; a name without one
     * rethrows. The checksum is the second whitespace token of the reply.
     */
    public String getRemoteFileChecksum(String remoteFilename) throws FtpException {
        if (this.isFeatureSupported(encodedStrings[2])) {
            String checksumCommand = encodedStrings[9] + remoteFilename;
            String response = "";

            try {
                response = this.issueCommandCheck(checksumCommand);
            } catch (FtpException ex) {
                if (guard != 0) {
                    throw ex;
                }

                // The name is everything after the first space of the command, so a name with its
                // own spaces is kept whole.
                int spcIdx = checksumCommand.indexOf(" ");
                String fileName = checksumCommand.substring(spcIdx + 1, checksumCommand.length());
                if (fileName.indexOf(" ") == -1) {
                    throw ex;
                }

                checksumCommand = checksumCommand.substring(0, spcIdx + 1) + "" + checksumCommand.substring(spcIdx + 1, checksumCommand.length()) + "";
                response = this.issueCommandCheck(checksumCommand);
            }

            StringTokenizer st = new StringTokenizer(response);
            st.nextToken();
            return st.nextToken();
        } else {
            throw new FtpException(encodedStrings[10]);
        }
    }

    /**
     * Builds each path from the server's current directory, entering each subdirectory before the
     * recursive call so its files get the nested path, then returning.
     */
    private Vector listRemoteFiles(String dirname) throws FtpException {
        Enumeration files = this.getDirListing();
        Vector allFiles = new Vector();
        String currentDirCopy = this.currentDir;
        if (!currentDirCopy.endsWith("") && !currentDirCopy.endsWith("")) {
            currentDirCopy = currentDirCopy + "";
        }

        while (files.hasMoreElements()) {
            FtpFile nextFile = (FtpFile)files.nextElement();
            if (nextFile.isDirectory()) {
                if (isCurrentOrParentDir(nextFile)) {
                    continue;
                }

                String previousDir = this.currentDir;
                this.setDir(nextFile.getFilename());
                // Recursion happens inside the entered subdirectory, so this.currentDir there is
                // the nested path.
                allFiles.addAll(this.listRemoteFiles(currentDirCopy));
                this.setDir(previousDir);
                continue;
            }

            allFiles.add(currentDirCopy + nextFile.getFilename());
            if (guard != 0) {
                break;
            }
        }

        return allFiles;
    }

    /**
     * The inflater is stored in a field so the caller's finally block can close it.
     */
    private InputStream openDataInputStream(Socket dataSocket) throws IOException {
        if (guard != 0 || !this.isDataCompressed()) {
            return dataSocket.getInputStream();
        } else {
            this.inflater = new InflaterInputStream(dataSocket.getInputStream());
            return this.inflater;
        }
    }

    /**
     * AUTO only records the value. ASCII and BINARY send a request only when the recorded type
     * differs, so after login set BINARY another setBinary() sends nothing.
     */
    private synchronized void setRepresentationType(int transferType) throws FtpException {
        switch(transferType) {
        case AUTO:
            this.transferType = transferType;
            break;
        case ASCII:
            if (guard != 0 || this.transferType != ASCII) {
                this.client.representationType("");
            }

            this.transferType = transferType;
            break;
        case BINARY:
            if (guard != 0 || this.transferType != BINARY) {
                this.client.representationType("");
            }

            this.transferType = transferType;
            break;
        // An unknown code throws with entry 14 followed by the value.
        default:
            throw new FtpException(encodedStrings[14] + transferType);
        }

    }

    /**
     * Both sums must succeed; any failure, a missing feature included, becomes FtpException.
     */
    private boolean verifyChecksum(InputStream inputStream, String filename) throws FtpException {
        try {
            String localCrc = this.computeLocalChecksum(inputStream);
            String remoteCrc = this.getRemoteFileChecksum(filename);
            return localCrc.equalsIgnoreCase(remoteCrc);
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * finish() writes the remaining compressed data and the trailer before close(); errors are
     * dropped and the field set to null so the next upload makes a new deflater.
     */
    private void closeDeflater() {
        try {
            this.deflater.finish();
            this.deflater.close();
        } catch (Exception ex) {
        }

        this.deflater = null;
    }

    /**
     * Errors on close are dropped and the field set to null so the next download makes a new
     * inflater.
     */
    private void closeInflater() {
        try {
            this.inflater.close();
        } catch (Exception ex) {
        }

        this.inflater = null;
    }

    /**
     * Depth first: enters the directory, deletes its files and its subdirectories recursively,
     * returns in finally, then removes the emptied directory from its parent. Names are relative
     * to the directory entered.
     */
    private void deleteRecursive(String dirname) throws FtpException {
        String currentDirCopy = this.currentDir;
        this.setDir(dirname);

        try {
            Enumeration files = this.getDirListing("");

            while(guard != 0 || files.hasMoreElements()) {
                FtpFile nextFile = (FtpFile)files.nextElement();
                String name = nextFile.getFilename();
                if (!nextFile.isDirectory()) {
                    this.deleteFile(name);
                } else if (!isCurrentOrParentDir(nextFile)) {
                    this.deleteDir(name, true);
                }

                if (guard != 0) {
                    break;
                }
            }
        } finally {
            this.setDir(currentDirCopy);
        }

        // A self or parent name is not removed.
        if (!isCurrentOrParentDir(dirname)) {
            this.deleteDir(dirname);
        }

    }

    /**
     * Order: pick the type in auto mode, ask for the size, set the data port mode, send the
     * restart offset when resuming, then retrieve. Downloads pass 1 as transmit's fourth argument
     * and uploads pass 0.
     */
    private void downloadToStream(OutputStream os, String srcFilename, long startPosition) throws FtpException {
        this.ensureConnected();
        long filesize = 0L;
        if (guard == 0 && this.transferMode instanceof Ftps$AutoMode) {
            this.selectTransferType(srcFilename);
        }

        try {
            filesize = this.getFilesize(srcFilename);
        } catch (FtpException ex) {
            // A failed size query is only fatal with errorOnSizeCommand; otherwise the size stays
            // 0.
            if (guard != 0 || this.errorOnSizeCommand) {
                throw ex;
            }
        }

        boolean resume;
        if (guard == 0) {
            this.applyDataPortMode();
            resume = startPosition > 0L;
        } else {
            resume = startPosition > 0L;
        }

        if (guard != 0 || resume) {
            this.client.restart(Long.toString(startPosition));
        }

        Socket dataSocket = this.client.retrieve(srcFilename);

        try {
            InputStream is = this.openDataInputStream(dataSocket);
            // Time is measured around transmit only, so the event's duration excludes the control
            // requests.
            long startTime = System.currentTimeMillis();
            long bytesTransferred = this.transferMode.transmit(is, os, srcFilename, 1, filesize, startPosition);
            long time = System.currentTimeMillis() - startTime;
            this.fireEvent(new FtpDownloadEvent(this, srcFilename, this.currentDir, bytesTransferred, time));
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            // The inflater closes before the socket, and the final reply is read last, even when
            // transmit throws.
            if (this.isDataCompressed() && this.inflater != null) {
                this.closeInflater();
            }

            IoUtils.closeQuietly(dataSocket);
            this.readPostTransferResponse();
        }

    }

    /**
     * Throws the unchecked IllegalStateException with entry 16, not FtpException, so callers
     * declaring only FtpException can still see it.
     */
    private void ensureConnected() {
        if (guard != 0 || this.client != null) {
            if (guard != 0 || !this.client.isClosed()) {
                return;
            }
        }

        throw new IllegalStateException(encodedStrings[16]);
    }

    /**
     * isConnected sends a NOOP, so every setter guarded by this contacts the server while
     * connected; it throws IllegalStateException with entry 8.
     */
    private void ensureDisconnected() {
        if (this.isConnected()) {
            throw new IllegalStateException(encodedStrings[8]);
        }
    }

    /**
     * Backslashes become forward slashes in the canonical working directory.
     */
    private void initLocalDir() {
        String appDir = "";

        try {
            appDir = (new File("")).getCanonicalPath().replace('\\', '/');
        } catch (IOException ex) {
        }

        this.localDir = new File(appDir);
    }

    /**
     * For each local folder, the path relative to localdir is built on the server, then the
     * session returns to workdir so the next path starts from the same place. IOException from
     * FileUtils becomes FtpException.
     */
    private void makeRemoteDirs(Vector localDirs, File localdir, String workdir) throws FtpException {
        try {
            Enumeration dirs = localDirs.elements();
            if (!workdir.endsWith("") && !workdir.endsWith("")) {
                workdir = workdir + "";
            }

            while (dirs.hasMoreElements()) {
                String nextLocalDir = (String)dirs.nextElement();
                File nextLocalDirRef = new File(nextLocalDir);
                String lastPath = FileUtils.getRelativePath(localdir, nextLocalDirRef, false);
                this.makeRemotePath(lastPath);
                this.setDir(workdir);
                if (guard != 0) {
                    break;
                }
            }
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage());
        }
    }

    /**
     * Paths are made relative to baseDir and each passes checkLocalTarget before the folder is
     * made under getLocalDir; an empty relative path is skipped.
     */
    private void makeLocalDirs(Vector entryPaths, File baseDir) throws FtpException {
        Enumeration paths = entryPaths.elements();

        while (paths.hasMoreElements()) {
            String path = (String)paths.nextElement();
            File file = new File(path);
            String relativePath;

            try {
                relativePath = FileUtils.getRelativePath(baseDir, file, false);
            } catch (IOException ex) {
                throw new FtpException(ex.getMessage());
            }

            if (relativePath != null && !relativePath.equals("")) {
                this.checkLocalTarget(relativePath);
                this.makeLocalDir(relativePath);
            }

            if (guard != 0) {
                break;
            }
        }

    }

    /**
     * Recurses on the parent first, so a/b/c creates and enters a, then b, then c. makeDir errors
     * are ignored, and the final setDir leaves the session inside the last part.
     */
    private void makeRemotePath(String entryPath) throws FtpException {
        File entry = new File(entryPath);
        String remoteDir = entry.getParent();
        if (guard != 0) {
            remoteDir = entry.getName();
        } else {
            if (remoteDir != null) {
                this.makeRemotePath(entry.getParent());
            }

            remoteDir = entry.getName();
        }

        try {
            if (guard != 0 || remoteDir != null && !remoteDir.equals("")) {
                this.makeDir(remoteDir);
            }
        } catch (FtpException ex) {
        }

        this.setDir(remoteDir);
    }

    /**
     * Both paths are canonicalized, so dot-dot segments and symbolic links are resolved before the
     * test. With base /data, the name ../etc/x resolves to /etc/x and throws; Path.startsWith
     * compares whole name elements, so /data2 does not count as inside /data.
     */
    private void checkLocalTarget(String name) throws FtpException {
        try {
            File base = this.getLocalDir().getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            if (!target.toPath().startsWith(base.toPath())) {
                throw new FtpException("Invalid local file name: " + name);
            }
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        }
    }

    /**
     * A null argument throws NullPointerException inside the try, which the catch absorbs;
     * resumeDownload relies on this when raf was never opened.
     */
    private static void closeQuietly(RandomAccessFile target) {
        try {
            target.close();
        } catch (Exception ex) {
        }

    }

    /**
     * MimetypesFileTypeMap guesses a type from the file name, and application/octet-stream is its
     * answer for unknown names. A primary type equal to entry 24 switches to ASCII, but only from
     * BINARY; any other type switches to BINARY unless already there.
     */
    private synchronized void selectTransferType(String srcFile) throws FtpException {
        String contentType = (new MimetypesFileTypeMap()).getContentType(srcFile);

        try {
            boolean asciiType = (new MimeType(contentType)).getPrimaryType().equals(encodedStrings[24]);
            if (asciiType) {
                if (this.transferType == BINARY) {
                    this.setRepresentationType(ASCII);
                }

                return;
            }

            if (this.transferType != BINARY) {
                this.setRepresentationType(BINARY);
            }
        } catch (Exception ex) {
            // Parsing the MIME string or the type change can fail; both become FtpException with
            // entry 25.
            throw new FtpException(encodedStrings[25], ex);
        }

    }

    /**
     * Rejects an end below the current start with entry 15.
     */
    private synchronized void setDataPortEnd(int dataPortEnd) {
        if (dataPortEnd < this.dataPortStart) {
            throw new IllegalArgumentException(encodedStrings[15]);
        } else {
            this.dataPortEnd = dataPortEnd;
        }
    }

    /**
     * Rejects a start above the current end with entry 1.
     */
    private synchronized void setDataPortStart(int dataPortStart) {
        if (dataPortStart > this.dataPortEnd) {
            throw new IllegalArgumentException(encodedStrings[1]);
        } else {
            this.dataPortStart = dataPortStart;
        }
    }

    /**
     * Needs both the caller's request and the server's acceptance at connect().
     */
    private boolean isDataCompressed() {
        return guard != 0 || this.compression && this.dataCompressed;
    }

    /**
     * Passed to client.passive; true when a proxy host is set or the username test matches.
     */
    private boolean usesProxy() {
        return guard != 0 || this.proxyHostname != null || this.username != null && this.username.indexOf("") != -1;
    }

    /**
     * An unknown wire encoding causes UnsupportedEncodingException, which becomes FtpException.
     */
    private InputStreamReader createReader(InputStream is) throws FtpException {
        InputStreamReader isReader = null;

        try {
            if (guard == 0) {
                if (this.encodingWire != null && this.encodingWire.length() > 0) {
                    isReader = new InputStreamReader(is, this.encodingWire);
                    return isReader;
                }

                isReader = new InputStreamReader(is);
            }
        } catch (Exception ex) {
            throw new FtpException(ex.getMessage(), ex);
        }

        return isReader;
    }

    /**
     * Called before every data command, so a change to passive takes effect on the next transfer.
     */
    private void applyDataPortMode() throws FtpException {
        if (guard != 0 || this.passive) {
            this.client.passive(this.usesProxy());
        } else {
            this.client.dataPort(this.dataPortStart, this.dataPortEnd);
        }

    }

    /**
     * Reads every line of a listing. A handshake failure on the data channel returns an empty list
     * instead of throwing; the finally block still closes the inflater, reader and socket and
     * reads the final reply.
     */
    private Vector readDataLines(Socket dataSocket) throws FtpException {
        Vector lines = null;
        BufferedReader reader = null;

        try {
            InputStream stream = this.openDataInputStream(dataSocket);
            reader = new BufferedReader(this.createReader(stream));
            lines = new Vector();

            String line = reader.readLine();
            while (line != null) {
                lines.addElement(line);
                line = reader.readLine();
                if (guard != 0) {
                    break;
                }
            }
        } catch (IOException ex) {
            if (ex instanceof SSLHandshakeException) {
                return new Vector();
            }

            throw new FtpException(ex.getMessage(), ex);
        } finally {
            if (this.isDataCompressed() && this.inflater != null) {
                this.closeInflater();
            }

            IoUtils.closeQuietly(reader);
            IoUtils.closeQuietly(dataSocket);
            this.readPostTransferResponse();
        }

        return lines;
    }

    /**
     * A last reply below 200 is only the transfer-start notice, so one more reply, the completion,
     * is read; read errors are dropped. Every data path calls this after closing its socket.
     */
    private void readPostTransferResponse() {
        Response lastResponse = this.client.getLastResponse();
        if (guard == 0 && lastResponse.getCode() < 200) {
            try {
                this.client.readResponse();
            } catch (FtpException ex) {
            }
        }

    }

    /**
     * Walks back to just after the last slash: /a/b.txt gives b.txt, and a name without a slash
     * comes back whole.
     */
    private synchronized String getFileNameOf(String path) {
        int slashPos = 0;

        for(slashPos = path.length() - 1; guard != 0 || slashPos > 0 && path.charAt(slashPos - 1) != '/'; --slashPos) {
            if (guard != 0) {
                break;
            }
        }

        return path.substring(slashPos, path.length());
    }

    /**
     * Picks the first whitespace token of the reply that contains the bare file name; uploadUnique
     * returns it as the name the server chose. With no source path the last token is taken.
     */
    private synchronized String findMatchingToken(String response, String srcPath) {
        StringTokenizer tokens = null;
        String outToken = "";
        if (srcPath != null && response != null) {
            srcPath = this.getFileNameOf(srcPath);
            tokens = new StringTokenizer(response);

            while (tokens.hasMoreElements()) {
                String token = (String)tokens.nextElement();
                if (token.indexOf(srcPath) != -1) {
                    outToken = token;
                    break;
                }
            }

            // Without a token naming the file, the last token is used.
            if (outToken.equals("")) {
                tokens = new StringTokenizer(response);
                while (tokens.hasMoreElements()) {
                    outToken = (String)tokens.nextElement();
                }
            }
        } else if (srcPath == null && response != null) {
            tokens = new StringTokenizer(response);
            while (tokens.hasMoreElements()) {
                outToken = (String)tokens.nextElement();
            }
        }

        if (outToken.endsWith("")) {
            outToken = outToken.substring(0, outToken.length() - 1);
        }

        return outToken;
    }

    /**
     * Only when the feature list has entry 18 is it sent as a raw command, with one reply read
     * before dataCompressed is set.
     */
    private void enableDataCompression() throws FtpException {
        if (guard != 0 || this.isFeatureSupported(encodedStrings[18])) {
            this.client.sendCommand(encodedStrings[18]);
            this.readResponse();
            this.dataCompressed = true;
        }

    }

    /**
     * A parser set earlier is kept. Otherwise the first token of the system reply is compared
     * case-insensitively with entries 31, 30 and 29, giving the NT, VMS and AS400 parsers in that
     * order. No match, or any exception such as a failed system request, gives UnixParser.
     */
    private void detectParser() {
        if (guard == 0 && this.ftpFileParser != null) {
            return;
        }

        try {
            String systemType = this.getSystemType();
            StringTokenizer st = new StringTokenizer(systemType);
            String first = st.nextToken();
            boolean matches = first.equalsIgnoreCase(encodedStrings[31]);
            if (guard == 0 && matches) {
                this.setFtpFileParser(new NTParser());
                if (guard == 0) {
                    return;
                }
            }

            matches = first.equalsIgnoreCase(encodedStrings[30]);
            if (guard == 0 && matches) {
                this.setFtpFileParser(new VMSParser());
                if (guard == 0) {
                    return;
                }
            }

            matches = first.equalsIgnoreCase(encodedStrings[29]);
            if (guard != 0 || matches) {
                this.setFtpFileParser(new AS400Parser());
                if (guard == 0) {
                    return;
                }
            }
        } catch (Exception ex) {
            this.setFtpFileParser(new UnixParser());
            return;
        }

        this.setFtpFileParser(new UnixParser());
    }

    /**
     * Maps one byte through two charsets, decoding it as fromEncoding and encoding with
     * toEncoding, and returns the first resulting byte sign-extended to int. Null, empty or equal
     * encodings return the value unchanged. From ISO-8859-1 to UTF-8, 0xE9 becomes 0xC3 0xA9 and
     * -61, the value of 0xC3, is returned.
     */
    private static int convertByteEncoding(int value, String fromEncoding, String toEncoding) throws IOException {
        if (fromEncoding == null) {
            return value;
        }

        if (toEncoding == null) {
            return value;
        }

        if (fromEncoding.length() == 0 || toEncoding.length() == 0) {
            return value;
        }

        if (fromEncoding.equalsIgnoreCase(toEncoding)) {
            return value;
        }

        byte[] bytesArr = new byte[] {(byte)value};
        return new String(bytesArr, fromEncoding).getBytes(toEncoding)[0];
    }

    /**
     * Picks unique, append or plain store. For unique it returns the token findMatchingToken finds
     * in the store reply; otherwise it returns the last reply text held when transmission ends,
     * read before the finally block fetches the completion reply.
     */
    private String storeStream(InputStream is, String remoteFile, boolean append, long size, long startPosition, boolean unique) throws FtpException {
        Socket dataSocket = null;
        String desc = "";
        boolean autoMode = this.transferMode instanceof Ftps$AutoMode;
        if (guard == 0 && autoMode) {
            // In auto mode the type follows the remote name, the same rule downloads use.
            this.selectTransferType(remoteFile);
        }

        try {
            this.applyDataPortMode();
            if (unique) {
                dataSocket = this.client.storeUnique(remoteFile);
            } else if (append) {
                dataSocket = this.client.append(remoteFile);
            } else {
                dataSocket = this.client.store(remoteFile);
            }

            OutputStream outputStream = dataSocket.getOutputStream();
            if (guard == 0) {
                if (unique) {
                    // The token is passed as the name so the upload event names the file the
                    // server created.
                    this.transmitStream(is, outputStream, this.findMatchingToken(this.client.getLastResponse().toString(), remoteFile), size, startPosition);
                    desc = this.findMatchingToken(this.client.getLastResponse().toString(), remoteFile);
                    return desc;
                }

                this.transmitStream(is, outputStream, remoteFile, size, startPosition);
            }

            desc = this.client.getLastResponse().toString();
        } catch (IOException ex) {
            throw new FtpException(ex.getMessage(), ex);
        } finally {
            // The deflater must finish before the socket closes so the compressed trailer reaches
            // the server.
            if (this.isDataCompressed() && this.deflater != null) {
                this.closeDeflater();
            }

            IoUtils.closeQuietly(dataSocket);
            this.readPostTransferResponse();
        }

        return desc;
    }

    /**
     * With compression on, the socket stream is wrapped in a DeflaterOutputStream kept in the
     * deflater field, and the caller's finally block finishes it. Elapsed time covers transmit
     * only, and the upload event reports the byte count transmit returns.
     */
    private void transmitStream(InputStream is, OutputStream os, String remoteFile, long size, long startPosition) throws FtpException {
        long time = 0L;
        long bytesTransferred;
        transmit: {
            if (guard != 0 || this.isDataCompressed()) {
                this.deflater = new DeflaterOutputStream(os);
                time = System.currentTimeMillis();
                bytesTransferred = this.transferMode.transmit(is, this.deflater, remoteFile, 0, size, startPosition);
                if (guard == 0) {
                    break transmit;
                }
            }

            time = System.currentTimeMillis();
            bytesTransferred = this.transferMode.transmit(is, os, remoteFile, 0, size, startPosition);
        }

        time = System.currentTimeMillis() - time;
        this.fireEvent(new FtpUploadEvent(this, remoteFile, this.currentDir, bytesTransferred, time));
    }

    public synchronized String getAccount() {
        return this.account;
    }

    /**
     * Unsynchronized; login() passes it to the strategy.
     */
    public void setAccount(String account) {
        this.account = account;
    }

    /**
     * A pattern TextUtils.isNotEmpty rejects matches everything; a pattern the factory rejects
     * becomes FtpException.
     */
    private FileNameFilter createFilter(String pattern) throws FtpException {
        try {
            return TextUtils.isNotEmpty(pattern) ? filterFactory.create(pattern) : new AcceptAllFilter();
        } catch (Exception ex) {
            throw new FtpException(ex);
        }
    }

    /**
     * Let other code in the package read private state and the charset helper.
     */
    static int getBlockTransferSizeOf(Ftps ftps) {
        return ftps.blockTransferSize;
    }

    static boolean getInterruptedOf(Ftps ftps) {
        return ftps.interrupted;
    }

    static int convertByteEncodingOf(int value, String fromEncoding, String toEncoding) throws IOException {
        return convertByteEncoding(value, fromEncoding, toEncoding);
    }

    static {
        // Decodes the string table.
        byte key = 0;
        // Runs once when the class loads, before any constructor, which reads entry 23. Each entry
        // is built by XOR-ing every char with a key chosen by its index modulo 5 and then
        // interned.
        String[] strings = new String[32];
        char[] chars;
        char[] decoded;
        int length;
        int index;
        String value;

        chars = "".toCharArray();
        length = chars.length;
        // toCharArray returns a new array, so the chars are overwritten in place rather than
        // copied again.
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            // The key cycles with a period of five chars, so char 5 uses the same key as char 0.
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        // The two public constants come first, then table entries 0 to 31 in order, each by the
        // same loop.
        DEFAULT_PROXY_TYPE = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        UP_DIR = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[0] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[1] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[2] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[3] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[4] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[5] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[6] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[7] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[8] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[9] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[10] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[11] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[12] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[13] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[14] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[15] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[16] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[17] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[18] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[19] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[20] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[21] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[22] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[23] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[24] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[25] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[26] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[27] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[28] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[29] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[30] = value;
        chars = "".toCharArray();
        length = chars.length;
        decoded = chars;

        for(index = 0; index < length; ++index) {
            char ch = chars[index];
            switch(index % 5) {
            case 0:
                key = 113;
                break;
            case 1:
                key = 39;
                break;
            case 2:
                key = 51;
                break;
            case 3:
                key = 43;
                break;
            default:
                key = 1;
            }

            decoded[index] = (char)(ch ^ key);
        }

        value = (new String(decoded)).intern();
        strings[31] = value;
        // Published only after all 32 entries exist, so constructors always see a full table.
        encodedStrings = strings;
        // Filter factory, the three strategy constants and the shared listing parser are created
        // last and shared by every instance.
        filterFactory = new PatternFilterFactory();
        IMPLICIT_SSL = new Ftps$ImplicitSslStrategy();
        AUTH_TLS = new Ftps$AuthTlsStrategy();
        AUTH_SSL = new Ftps$AuthSslStrategy();
        machineListingParser = new MLSDParser();
    }
}
