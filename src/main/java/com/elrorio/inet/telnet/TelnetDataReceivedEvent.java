package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * Data read from the host, one char for each byte.
 */
public class TelnetDataReceivedEvent extends EventObject {

    private final String data;

    public TelnetDataReceivedEvent(Telnet source, String data) {
        super(source);
        this.data = data;
    }

    public String getData() {
        return data;
    }
}
