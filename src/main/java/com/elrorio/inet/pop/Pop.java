package com.elrorio.inet.pop;

import org.apache.commons.codec.digest.DigestUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The base of the POP3 clients: holds the server's address, the user's credentials, the timeouts
 * and the reader and writer of the connection that a subclass opens, and logs in with USER / PASS
 * or with APOP.
 */
public abstract class Pop {

    /** Default POP3 port. */
    public static final int DEFAULT_PORT = 110;

    /** Log in with USER and PASS. */
    public static final int AUTH_PASS = 0;

    /** Log in with APOP, the digest of the greeting's timestamp and the password. */
    public static final int AUTH_APOP = 1;

    /** The host name of the POP3 server. */
    protected String hostname;

    /** The port of the POP3 server. */
    protected int port = DEFAULT_PORT;

    /** The user name. */
    protected String username;

    /** The password. */
    protected String password;

    /** The connect timeout of a tunnelled connection, in milliseconds. */
    protected int timeout;

    /** The connect timeout, in milliseconds. */
    protected int connectTimeout;

    /** The read timeout, in milliseconds. */
    protected int readTimeout;

    /** How to log in: {@link #AUTH_PASS} or {@link #AUTH_APOP}. */
    protected int authMode = AUTH_PASS;

    /** Reads the server's replies. */
    protected BufferedInputStream in;

    /** Takes the commands sent to the server. */
    protected PrintWriter out;

    private boolean debugEnabled;

    private final Vector listeners = new Vector();

    /**
     * Creates a Pop object with no host and no user.
     */
    public Pop() {
    }

    /**
     * Creates a Pop object for the given host and user.
     *
     * @param hostname the host name of the POP3 server
     * @param username the user name
     * @param password the password
     */
    public Pop(String hostname, String username, String password) {
        this.hostname = hostname;
        this.username = username;
        this.password = password;
    }

    /**
     * Connects to the server and logs in.
     *
     * @throws PopException if the connection or the login fails
     */
    public abstract void connect() throws PopException;

    /**
     * Says goodbye to the server and closes the connection.
     *
     * @throws PopException if an I/O error occurs
     */
    public abstract void disconnect() throws PopException;

    /**
     * Sets the port of the POP3 server.
     *
     * @param port the port
     */
    public void setPort(int port) {
        this.port = port;
    }

    /**
     * Sets the connect timeout of a tunnelled connection.
     *
     * @param timeout the timeout in milliseconds
     */
    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    /**
     * Sets the connect timeout.
     *
     * @param connectTimeout the timeout in milliseconds
     */
    public void setConnectTimeout(int connectTimeout) {
        this.connectTimeout = connectTimeout;
    }

    /**
     * Sets the read timeout.
     *
     * @param readTimeout the timeout in milliseconds
     */
    public void setReadTimeout(int readTimeout) {
        this.readTimeout = readTimeout;
    }

    /**
     * Sets how to log in.
     *
     * @param authMode {@link #AUTH_PASS} or {@link #AUTH_APOP}
     */
    public void setAuthMode(int authMode) {
        this.authMode = authMode;
    }

    /**
     * Turns printing of the dialogue to the standard output on or off.
     *
     * @param debug true to print
     */
    public void setDebug(boolean debug) {
        this.debugEnabled = debug;
    }

    /**
     * Adds a listener for the connected and disconnected events.
     *
     * @param listener the listener
     */
    public void addPopListener(PopListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    public void removePopListener(PopListener listener) {
        listeners.removeElement(listener);
    }

    /** Tells the listeners that the client has connected and logged in. */
    protected void firePopConnected() {
        for (int i = 0; i < listeners.size(); i++) {
            ((PopListener) listeners.elementAt(i)).popConnected(this);
        }
    }

    /** Tells the listeners that the client has disconnected. */
    protected void firePopDisconnected() {
        for (int i = 0; i < listeners.size(); i++) {
            ((PopListener) listeners.elementAt(i)).popDisconnected(this);
        }
    }

    /**
     * Prints a line of the dialogue when debugging is on.
     *
     * @param message the line
     */
    protected void debug(String message) {
        if (debugEnabled) {
            System.out.println(message);
        }
    }

    /**
     * Reads a line from the server, without its line end.
     *
     * @param stream the stream from the server
     * @return the line
     * @throws IOException if the connection fails or closes
     */
    protected String readLine(InputStream stream) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        int b;
        while ((b = stream.read()) != '\n') {
            if (b == -1) {
                throw new EOFException(line.toString(StandardCharsets.ISO_8859_1));
            }
            line.write(b);
        }
        String text = line.toString(StandardCharsets.ISO_8859_1);
        return text.endsWith("\r") ? text.substring(0, text.length() - 1) : text;
    }

    /**
     * Sends a command and reads its reply.
     *
     * @param command the command without its line end
     * @return the reply
     * @throws IOException  if the connection fails
     * @throws PopException if the reply is not +OK; its message is the reply
     */
    protected String issueCommand(String command) throws IOException, PopException {
        out.print(command + "\r\n");
        out.flush();
        String reply = readLine(in);
        debug(reply);
        if (!reply.startsWith("+OK")) {
            throw new PopException(reply);
        }
        return reply;
    }

    /**
     * Logs in with USER and PASS.
     *
     * @param welcome the server's greeting
     * @throws IOException  if the connection fails
     * @throws PopException if the greeting or the login is refused
     */
    protected void loginPASS(String welcome) throws IOException, PopException {
        checkGreeting(welcome);
        issueCommand("USER " + username);
        issueCommand("PASS " + password);
    }

    /**
     * Logs in with APOP: the MD5 digest of the greeting's timestamp and the password.
     *
     * @param welcome the server's greeting, holding the timestamp in angle brackets
     * @throws IOException  if the connection fails
     * @throws PopException if the greeting has no timestamp or the login is refused
     */
    protected void loginAPOP(String welcome) throws IOException, PopException {
        checkGreeting(welcome);
        int start = welcome.indexOf('<');
        int end = welcome.indexOf('>', start);
        if (start < 0 || end < 0) {
            throw new PopException(welcome);
        }
        String digest = DigestUtils.md5Hex((welcome.substring(start, end + 1) + password).getBytes(StandardCharsets.ISO_8859_1));
        issueCommand("APOP " + username + " " + digest);
    }

    private void checkGreeting(String welcome) throws PopException {
        if (!welcome.startsWith("+OK")) {
            throw new PopException(welcome);
        }
    }
}
