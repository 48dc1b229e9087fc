package com.elrorio.inet.ftps;

import com.elrorio.inet.ftp.FtpConnectionLostException;
import com.elrorio.inet.ftp.FtpException;
import com.elrorio.inet.ftp.FtpResponseEvent;
import com.elrorio.inet.ftp.SocketConnection;
import com.elrorio.inet.util.ConnectionParameters;
import com.elrorio.inet.util.TimedSocket;
import com.elrorio.util.IoUtils;
import com.elrorio.util.Logger2;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

/**
 * The control connection of an FTPS session (RFC 4217): sends commands, reads replies, protects the
 * control connection with TLS and opens the data connections, protected when the data channel is.
 * Error replies (4xx, 5xx) raise <code>FtpException</code> with the server's text.
 */
public class FtpsClient {

    private static final String LINE_END = "\r\n";

    private static final Pattern PASV_REPLY = Pattern.compile("(\\d+),(\\d+),(\\d+),(\\d+),(\\d+),(\\d+)");

    private static final Pattern EPSV_REPLY = Pattern.compile("\\((.)\\1\\1(\\d+)\\1\\)");

    /**
     * Host that passive data connections go to; null for the host of the control connection.
     */
    public String serverHost;

    private final Ftps ftps;
    private final ConnectionParameters parameters;
    private final SSLContext context;
    private final String[] cipherSuites;
    private final Logger2 logger;

    private Socket plainSocket;
    private Socket socket;
    private BufferedReader reader;
    private Writer writer;
    private Response lastResponse;

    private FtpsCertificateVerifier verifier;
    private boolean shutdownCCC = true;
    private boolean dataProtected;
    private boolean passiveThroughProxy;
    private String passiveHost;
    private int passivePort;
    private Socket preparedData;
    private SocketConnection incoming;
    private boolean connectBeforeCommand = true;
    private boolean useEPSV;
    private boolean useEPRT;
    private String portAddress;
    private int sendBufferSize = -1;
    private int receiveBufferSize = -1;

    private FtpsClient(Ftps ftps, ConnectionParameters parameters, SSLContext context, String[] cipherSuites,
                       Logger2 logger) {
        this.ftps = ftps;
        this.parameters = parameters;
        this.context = context;
        this.cipherSuites = cipherSuites;
        this.logger = logger;
    }

    /**
     * Connects in the clear and reads the greeting; <code>authorize</code> protects the connection later.
     */
    public static FtpsClient createUnprotected(Ftps ftps, ConnectionParameters parameters, SSLContext context,
                                               String[] cipherSuites, Logger2 logger) throws FtpException {
        FtpsClient client = new FtpsClient(ftps, parameters, context, cipherSuites, logger);
        client.open(false);
        return client;
    }

    /**
     * Connects with TLS from the first byte on (implicit FTPS) and reads the greeting.
     */
    public static FtpsClient createProtected(Ftps ftps, ConnectionParameters parameters, SSLContext context,
                                             String[] cipherSuites, Logger2 logger) throws FtpException {
        FtpsClient client = new FtpsClient(ftps, parameters, context, cipherSuites, logger);
        client.open(true);
        return client;
    }

    private void open(boolean protect) throws FtpException {
        boolean opened = false;
        try {
            plainSocket = connect(parameters.getHost(), parameters.getPort(), true);
            socket = protect ? protect(plainSocket, false) : plainSocket;
            initStreams();
            // a 120 reply announces the 220 that follows
            if (readResponse().getCode() < 200) {
                readResponse();
            }
            opened = true;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            if (!opened) {
                close();
            }
        }
    }

    private Socket connect(String host, int port, boolean throughProxy) throws IOException {
        Socket connected;
        if (throughProxy && parameters.getProxyHost() != null) {
            connected = TimedSocket.getSocket(host, port, parameters.getTimeout(), parameters.getProxyHost(),
                    parameters.getProxyPort(), parameters.getProxyUser(), parameters.getProxyPassword(),
                    parameters.getProxyType());
        } else {
            connected = new Socket();
            if (sendBufferSize > 0) {
                connected.setSendBufferSize(sendBufferSize);
            }
            if (receiveBufferSize > 0) {
                connected.setReceiveBufferSize(receiveBufferSize);
            }
            connected.connect(new InetSocketAddress(host, port), parameters.getTimeout());
        }
        connected.setSoTimeout(parameters.getTimeout());
        return connected;
    }

    private Socket protect(Socket connected, boolean autoClose) throws IOException {
        SSLSocket protectedSocket = (SSLSocket) context.getSocketFactory().createSocket(connected,
                parameters.getHost(), connected.getPort(), autoClose);
        if (cipherSuites != null) {
            protectedSocket.setEnabledCipherSuites(cipherSuites);
        }
        protectedSocket.setUseClientMode(true);
        protectedSocket.startHandshake();
        return protectedSocket;
    }

    private void initStreams() throws IOException {
        reader = new BufferedReader(new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
        writer = new OutputStreamWriter(socket.getOutputStream(), StandardCharsets.UTF_8);
    }

    public void sendCommand(String command) throws FtpException {
        // a line break inside a command would let it carry further commands
        if (command.indexOf('\r') != -1 || command.indexOf('\n') != -1) {
            throw new FtpException("Command must not contain line breaks");
        }
        logger.info(command.startsWith("PASS ") ? "PASS ********" : command);
        try {
            writer.write(command + LINE_END);
            writer.flush();
        } catch (IOException e) {
            throw new FtpConnectionLostException(e.getMessage(), e);
        }
    }

    /**
     * Reads one reply, all its lines; an error reply is kept as the last response and raised.
     */
    public Response readResponse() throws FtpException {
        try {
            String line = readLine();
            StringBuffer text = new StringBuffer(line);
            if (line.length() > 3 && line.charAt(3) == '-') {
                String last = line.substring(0, 3) + " ";
                do {
                    line = readLine();
                    text.append(LINE_END).append(line);
                } while (!line.startsWith(last));
            }
            lastResponse = new Response(Integer.parseInt(text.substring(0, 3)), text.toString());
        } catch (IOException e) {
            throw new FtpConnectionLostException(e.getMessage(), e);
        } catch (RuntimeException e) {
            throw new FtpException(e.getMessage(), e);
        }
        logger.info(lastResponse.toString());
        if (ftps != null) {
            ftps.fireEvent(new FtpResponseEvent(ftps, lastResponse.toString()));
        }
        if (lastResponse.getCode() >= 400) {
            throw new FtpException(lastResponse.toString());
        }
        return lastResponse;
    }

    private String readLine() throws IOException {
        String line = reader.readLine();
        if (line == null) {
            throw new IOException("Connection closed by the server");
        }
        return line;
    }

    public Response sendRequest(String command) throws FtpException {
        sendCommand(command);
        return readResponse();
    }

    public Response getLastResponse() {
        return lastResponse;
    }

    /**
     * Asks to protect the control connection (AUTH) and, when the server agrees, does the TLS handshake
     * and hands the server's certificates to the verifier.
     */
    public void authorize(String mechanism) throws FtpException {
        sendRequest("AUTH " + mechanism);
        try {
            socket = protect(plainSocket, false);
            initStreams();
            if (verifier != null) {
                verifier.setCertificateChain(((SSLSocket) socket).getSession().getPeerCertificates());
            }
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    /**
     * Clears the command channel (CCC): the control connection goes on in the clear. With shutdown set,
     * the TLS layer is closed properly first.
     */
    public void clear() throws FtpException {
        sendRequest("CCC");
        try {
            if (shutdownCCC && socket != plainSocket) {
                socket.close();
            }
            socket = plainSocket;
            initStreams();
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        }
    }

    public void bufferSize() throws FtpException {
        sendRequest("PBSZ 0");
    }

    /**
     * Sets the data channel protection (PROT): 'C' clear, 'P' private.
     */
    public void protectionLevel(char level) throws FtpException {
        sendRequest("PROT " + level);
        dataProtected = level == 'P';
    }

    /**
     * Sends the user name and returns the reply: 331 asks for the password, 230 logs in.
     */
    public Response userName(String user) throws FtpException {
        return sendRequest("USER " + user);
    }

    public void password(String password) throws FtpException {
        sendRequest("PASS " + password);
    }

    public void account(String account) throws FtpException {
        sendRequest("ACCT " + account);
    }

    /**
     * Returns the reply to PWD, which names the working directory.
     */
    public String printWorkingDirectory() throws FtpException {
        return sendRequest("PWD").toString();
    }

    public void changeWorkingDirectory(String directory) throws FtpException {
        sendRequest("CWD " + directory);
    }

    public void changeToParentDirectory() throws FtpException {
        sendRequest("CDUP");
    }

    public void makeDirectory(String directory) throws FtpException {
        sendRequest("MKD " + directory);
    }

    public void removeDirectory(String directory) throws FtpException {
        sendRequest("RMD " + directory);
    }

    public void delete(String file) throws FtpException {
        sendRequest("DELE " + file);
    }

    public void rename(String from, String to) throws FtpException {
        sendRequest("RNFR " + from);
        sendRequest("RNTO " + to);
    }

    public void representationType(String type) throws FtpException {
        sendRequest("TYPE " + type);
    }

    /**
     * Returns the system type the server names (SYST), without the reply code.
     */
    public String system() throws FtpException {
        return sendRequest("SYST").toString().substring(4);
    }

    public Response noop() throws FtpException {
        return sendRequest("NOOP");
    }

    public void quit() throws FtpException {
        sendRequest("QUIT");
    }

    /**
     * Makes the next transfer start at the given byte (REST).
     */
    public void restart(String offset) throws FtpException {
        sendRequest("REST " + offset);
    }

    /**
     * Prepares the next data connection to be opened by the client: asks the server for a port (PASV, or
     * EPSV when set) and, with connect-before-command set, connects to it; through the proxy of the control
     * connection, if there is one, when <code>throughProxy</code> is set.
     */
    public void passive(boolean throughProxy) throws FtpException {
        discardPreparedData();
        passiveThroughProxy = throughProxy;
        passiveHost = serverHost != null ? serverHost
                : throughProxy && parameters.getProxyHost() != null ? parameters.getHost()
                : plainSocket.getInetAddress().getHostAddress();
        passivePort = passivePort();
        if (connectBeforeCommand) {
            try {
                preparedData = connect(passiveHost, passivePort, throughProxy);
            } catch (IOException e) {
                throw new FtpException(e.getMessage(), e);
            }
        }
    }

    /**
     * Prepares the next data connection to be opened by the server: listens on a port of the range (0 for
     * any) and announces it (PORT, or EPRT when set or over IPv6).
     */
    public void dataPort(int portStart, int portEnd) throws FtpException {
        discardPreparedData();
        incoming = new SocketConnection();
        incoming.setSendBufferSize(sendBufferSize);
        incoming.setReceiveBufferSize(receiveBufferSize);
        boolean announced = false;
        try {
            incoming.prepareIncoming(portStart, portEnd, parameters.getTimeout());
            announcePort(incoming.getServerSocket().getLocalPort());
            announced = true;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            if (!announced) {
                discardPreparedData();
            }
        }
    }

    private void discardPreparedData() {
        IoUtils.closeQuietly(preparedData);
        preparedData = null;
        if (incoming != null) {
            incoming.close();
            incoming = null;
        }
    }

    public Socket list(String path) throws FtpException {
        return openData(command("LIST", path));
    }

    public Socket nameList(String path) throws FtpException {
        return openData(command("NLST", path));
    }

    public Socket mlsd(String path) throws FtpException {
        return openData(command("MLSD", path));
    }

    public Socket retrieve(String file) throws FtpException {
        return openData(command("RETR", file));
    }

    public Socket store(String file) throws FtpException {
        return openData(command("STOR", file));
    }

    public Socket append(String file) throws FtpException {
        return openData(command("APPE", file));
    }

    /**
     * Stores under a name the server chooses (STOU); the 1xx reply names it.
     */
    public Socket storeUnique(String file) throws FtpException {
        return openData(command("STOU", file));
    }

    private static String command(String verb, String argument) {
        return argument == null || argument.length() == 0 ? verb : verb + " " + argument;
    }

    /**
     * Sends the command and opens the data connection prepared by <code>passive</code> or <code>dataPort</code>;
     * returns its socket, TLS-wrapped when the data channel is protected. The server's 1xx reply is left as
     * the last response.
     */
    private Socket openData(String command) throws FtpException {
        Socket data = preparedData;
        SocketConnection listener = incoming;
        preparedData = null;
        incoming = null;
        boolean done = false;
        try {
            sendRequest(command);
            if (listener != null) {
                listener.openIncoming(parameters.getTimeout(), -1);
                data = listener.getSocket();
            } else if (data == null) {
                data = connect(passiveHost, passivePort, passiveThroughProxy);
            }
            Socket opened = dataProtected ? protect(data, true) : data;
            done = true;
            return opened;
        } catch (IOException e) {
            throw new FtpException(e.getMessage(), e);
        } finally {
            if (!done) {
                IoUtils.closeQuietly(data);
                if (listener != null) {
                    listener.close();
                }
            }
        }
    }

    private int passivePort() throws FtpException {
        if (useEPSV) {
            Matcher matcher = EPSV_REPLY.matcher(sendRequest("EPSV").toString());
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(2));
            }
        } else {
            Matcher matcher = PASV_REPLY.matcher(sendRequest("PASV").toString());
            if (matcher.find()) {
                return Integer.parseInt(matcher.group(5)) * 256 + Integer.parseInt(matcher.group(6));
            }
        }
        throw new FtpException(lastResponse.toString());
    }

    private void announcePort(int port) throws IOException, FtpException {
        InetAddress address = portAddress != null ? InetAddress.getByName(portAddress) : plainSocket.getLocalAddress();
        boolean ipv6 = address instanceof Inet6Address;
        if (useEPRT || ipv6) {
            sendRequest("EPRT |" + (ipv6 ? 2 : 1) + "|" + address.getHostAddress() + "|" + port + "|");
        } else {
            sendRequest("PORT " + address.getHostAddress().replace('.', ',') + "," + (port >> 8) + "," + (port & 0xff));
        }
    }

    public void close() {
        discardPreparedData();
        IoUtils.closeQuietly(socket);
        IoUtils.closeQuietly(plainSocket);
    }

    public boolean isClosed() {
        return socket == null || socket.isClosed();
    }

    public FtpsCertificateVerifier getFtpsCertificateVerifier() {
        return verifier;
    }

    public void setFtpsCertificateVerifier(FtpsCertificateVerifier verifier) {
        this.verifier = verifier;
    }

    /**
     * Sets whether CCC closes the TLS layer properly before going on in the clear.
     */
    public void setShutdownCCC(boolean shutdownCCC) {
        this.shutdownCCC = shutdownCCC;
    }

    public boolean getConnectBeforeCommand() {
        return connectBeforeCommand;
    }

    /**
     * Sets whether a passive data connection is opened before the command is sent or after its reply.
     */
    public void setConnectBeforeCommand(boolean connectBeforeCommand) {
        this.connectBeforeCommand = connectBeforeCommand;
    }

    public boolean getUseEPSV() {
        return useEPSV;
    }

    public void setUseEPSV(boolean useEPSV) {
        this.useEPSV = useEPSV;
    }

    public boolean getUseEPRT() {
        return useEPRT;
    }

    public void setUseEPRT(boolean useEPRT) {
        this.useEPRT = useEPRT;
    }

    /**
     * Sets the address that PORT and EPRT announce, for a client behind NAT; null for the local address.
     */
    public void setPortAddress(String portAddress) {
        this.portAddress = portAddress;
    }

    /**
     * Sets the host that passive data connections go to, for a server behind NAT.
     */
    public void setNATAddress(String serverHost) {
        this.serverHost = serverHost;
    }

    public void setSendBufferSize(int sendBufferSize) {
        this.sendBufferSize = sendBufferSize;
    }

    public void setReceiveBufferSize(int receiveBufferSize) {
        this.receiveBufferSize = receiveBufferSize;
    }
}
