package com.elrorio.inet.smtp;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.EOFException;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Vector;

/**
 * The base of the SMTP clients: holds the server's address, the timeouts and the reader and writer
 * of the connection that a subclass opens, and writes SMTP commands and reads their replies.
 */
public abstract class Smtp {

    /** Default SMTP port. */
    public static final int DEFAULT_PORT = 25;

    /** The host name of the SMTP server. */
    protected String hostname;

    /** The port of the SMTP server. */
    protected int port = DEFAULT_PORT;

    /** The connect timeout of a tunnelled connection, in milliseconds. */
    protected int timeout;

    /** The connect timeout, in milliseconds. */
    protected int connectTimeout;

    /** The read timeout, in milliseconds. */
    protected int readTimeout;

    /** The address sent with the greeting; the local host name when blank. */
    protected String heloAddress;

    /** Reads the server's replies. */
    protected BufferedReader smtpIn;

    /** Takes the commands sent to the server. */
    protected BufferedOutputStream smtpOut;

    /** The connection's socket, where a subclass keeps one. */
    protected Socket smtpConn;

    private final Vector listeners = new Vector();

    /**
     * Creates an Smtp object with no host name.
     */
    public Smtp() {
    }

    /**
     * Creates an Smtp object for the given host.
     *
     * @param hostname the host name of the SMTP server
     */
    public Smtp(String hostname) {
        this.hostname = hostname;
    }

    /**
     * Connects to the server and greets it.
     *
     * @throws SmtpException if the connection or the greeting fails
     */
    public abstract void connect() throws SmtpException;

    /**
     * Says goodbye to the server and closes the connection.
     *
     * @throws SmtpException if an I/O error occurs
     */
    public abstract void disconnect() throws SmtpException;

    /**
     * Sets the port of the SMTP server.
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
     * Sets the address sent with the greeting.
     *
     * @param heloAddress the address
     */
    public void setHeloAddress(String heloAddress) {
        this.heloAddress = heloAddress;
    }

    /**
     * Adds a listener for the connected and disconnected events.
     *
     * @param listener the listener
     */
    public void addSmtpListener(SmtpListener listener) {
        listeners.addElement(listener);
    }

    /**
     * Removes a listener.
     *
     * @param listener the listener
     */
    public void removeSmtpListener(SmtpListener listener) {
        listeners.removeElement(listener);
    }

    /**
     * Tells the listeners that the client has connected.
     *
     * @param host the server's host name
     */
    protected void fireSmtpConnected(String host) {
        for (int i = 0; i < listeners.size(); i++) {
            ((SmtpListener) listeners.elementAt(i)).smtpConnected(host);
        }
    }

    /**
     * Tells the listeners that the client has disconnected.
     *
     * @param host the server's host name
     */
    protected void fireSmtpDisconnected(String host) {
        for (int i = 0; i < listeners.size(); i++) {
            ((SmtpListener) listeners.elementAt(i)).smtpDisconnected(host);
        }
    }

    /**
     * Reads a reply, all lines of a multi-line one, from the server.
     *
     * @return the reply's lines
     * @throws IOException   if the connection fails or closes
     * @throws SmtpException if the reply code is not a positive one (4xx and 5xx)
     */
    protected String readResponse() throws IOException, SmtpException {
        StringBuffer reply = new StringBuffer();
        String line;
        do {
            line = smtpIn.readLine();
            if (line == null) {
                throw new EOFException(reply.toString());
            }
            reply.append(line).append('\n');
        } while (line.length() > 3 && line.charAt(3) == '-');
        if (line.length() < 3 || line.charAt(0) < '1' || line.charAt(0) > '3') {
            throw new SmtpException(reply.toString().trim());
        }
        return reply.toString().trim();
    }

    /**
     * Writes a command line to the server.
     *
     * @param out     the stream to the server
     * @param command the command without its line end
     * @throws IOException if writing fails
     */
    protected void writeCommand(OutputStream out, String command) throws IOException {
        out.write((command + "\r\n").getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    /**
     * Sends a command and reads its reply.
     *
     * @param command the command without its line end
     * @return the reply
     * @throws IOException   if the connection fails
     * @throws SmtpException if the server refuses the command
     */
    protected String issueCommand(String command) throws IOException, SmtpException {
        writeCommand(smtpOut, command);
        return readResponse();
    }
}
