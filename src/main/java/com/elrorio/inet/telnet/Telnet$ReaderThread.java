/*
 * Runs as a daemon thread for each connection. It reads the host's bytes and sorts them into data
 * and telnet commands with a byte-by-byte state machine. Data is buffered and flushed to
 * fireDataReceived before each option event and after each read, so listeners get data and
 * negotiation in the order they arrived. Subnegotiation payloads are discarded; only their option
 * code is reported.
 */
package com.elrorio.inet.telnet;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads from the host, separates data from IAC sequences and fires the events.
 */
class Telnet$ReaderThread extends Thread {

    /**
     * The parser states; SUB_IAC (IAC seen inside a subnegotiation) is handled by the switch's
     * default branch.
     */
    private static final int DATA = 0;
    private static final int COMMAND = 1;
    private static final int OPTION = 2;
    private static final int SUB_OPTION = 3;
    private static final int SUB_DATA = 4;
    private static final int SUB_IAC = 5;

    private final Telnet telnet;
    private final InputStream in;
    private final StringBuilder data = new StringBuilder();

    Telnet$ReaderThread(Telnet telnet, InputStream in) {
        this.telnet = telnet;
        this.in = in;
        setDaemon(true);
    }

    public void run() {
        int state = DATA;
        int command = 0;
        int option = 0;
        byte[] buffer = new byte[4096];
        try {
            // Stops at end of stream, where read returns -1.
            for (int n; (n = in.read(buffer)) > 0; ) {
                for (int i = 0; i < n; i++) {
                    int b = buffer[i] & 0xFF;
                    switch (state) {
                        case DATA:
                            if (b == Telnet.IAC) state = COMMAND;
                            else data.append((char) b);
                            break;
                        case COMMAND:
                            state = DATA;
                            if (b == Telnet.IAC) data.append((char) b);
                            else if (b == Telnet.SB) state = SUB_OPTION;
                            else if (b >= Telnet.WILL) {
                                command = b;
                                state = OPTION;
                            }
                            break;
                        case OPTION:
                            flushData();
                            telnet.fireOption(command, b);
                            state = DATA;
                            break;
                        case SUB_OPTION:
                            option = b;
                            state = SUB_DATA;
                            break;
                        case SUB_DATA:
                            if (b == Telnet.IAC) state = SUB_IAC;
                            break;
                        default:
                            state = SUB_DATA;
                            // IAC SE ends the subnegotiation; IAC IAC or any other byte keeps it
                            // going.
                            if (b == Telnet.SE) {
                                flushData();
                                telnet.fireSubOption(option);
                                state = DATA;
                            }
                    }
                }
                flushData();
            }
        } catch (IOException e) {
            // the connection is closed below
        } finally {
            // The socket is closed before listeners hear of the disconnect.
            telnet.disconnect();
            telnet.fireDisconnected();
        }
    }

    private void flushData() {
        if (data.length() == 0) return;
        String s = data.toString();
        data.setLength(0);
        telnet.fireDataReceived(s);
    }
}
