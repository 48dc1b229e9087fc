package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * A telnet connection (RFC 854). A reader thread parses what the host sends and reports data,
 * option negotiation and the end of the connection to the {@link TelnetListener}s, which answer
 * the options themselves.
 */
public class Telnet {

    static final int SE = 240;
    static final int SB = 250;
    static final int WILL = 251;
    static final int WONT = 252;
    static final int DO = 253;
    static final int DONT = 254;
    static final int IAC = 255;

    private final String host;
    private final int port;
    private final List<TelnetListener> listeners = new CopyOnWriteArrayList<TelnetListener>();
    private Socket socket;
    private OutputStream out;
    private OutputStream dataOut;

    /**
     * Creates a telnet connection to the given host and port, not yet connected.
     */
    public Telnet(String host, int port) {
        this.host = host;
        this.port = port;
    }

    public void addTelnetListener(TelnetListener listener) {
        listeners.add(listener);
    }

    /**
     * Connects to the host and starts reading from it.
     *
     * @throws TelnetException if the connection cannot be made
     */
    public void connect() throws TelnetException {
        Telnet$ReaderThread reader;
        try {
            socket = new Socket(host, port);
            out = socket.getOutputStream();
            dataOut = new Telnet$DataOutputStream(out);
            reader = new Telnet$ReaderThread(this, socket.getInputStream());
        } catch (IOException e) {
            throw new TelnetException(e);
        }
        for (TelnetListener l : listeners) {
            l.connected(new TelnetConnectedEvent(this));
        }
        reader.start();
    }

    /**
     * Closes the connection; the listeners are told when the reader thread ends.
     */
    public void disconnect() {
        try {
            if (socket != null) socket.close();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Returns the stream for data to the host; a 0xFF data byte is sent doubled.
     */
    public OutputStream getOutputStream() {
        return dataOut;
    }

    /**
     * Sends IAC followed by the command.
     */
    public void sendCommand(int command) throws IOException {
        out.write(new byte[]{(byte) IAC, (byte) command});
    }

    /**
     * Sends IAC followed by the command and its option code.
     */
    public void sendCommand(int command, int option) throws IOException {
        out.write(new byte[]{(byte) IAC, (byte) command, (byte) option});
    }

    public void sendDoOption(TelnetOption option) {
        sendOption(DO, option);
    }

    public void sendDontOption(TelnetOption option) {
        sendOption(DONT, option);
    }

    public void sendWillOption(TelnetOption option) {
        sendOption(WILL, option);
    }

    public void sendWontOption(TelnetOption option) {
        sendOption(WONT, option);
    }

    private void sendOption(int command, TelnetOption option) {
        try {
            sendCommand(command, option.getOptionCode());
        } catch (IOException e) {
            disconnect();
        }
    }

    void fireDataReceived(String data) {
        for (TelnetListener l : listeners) {
            l.dataReceived(new TelnetDataReceivedEvent(this, data));
        }
    }

    void fireOption(int command, int code) {
        TelnetOption option = new TelnetOption(code);
        for (TelnetListener l : listeners) {
            switch (command) {
                case DO:
                    l.doOption(new DoOptionEvent(this, option));
                    break;
                case DONT:
                    l.dontOption(new DontOptionEvent(this, option));
                    break;
                case WILL:
                    l.willOption(new WillOptionEvent(this, option));
                    break;
                default:
                    l.wontOption(new WontOptionEvent(this, option));
            }
        }
    }

    void fireSubOption(int code) {
        TelnetOption option = new TelnetOption(code);
        for (TelnetListener l : listeners) {
            l.doSubOption(new DoSubOptionEvent(this, option));
        }
    }

    void fireDisconnected() {
        for (TelnetListener l : listeners) {
            l.disconnected(new TelnetDisconnectedEvent(this));
        }
    }
}
