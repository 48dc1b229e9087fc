package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The connection to the host is closed.
 */
public class TelnetDisconnectedEvent extends EventObject {

    public TelnetDisconnectedEvent(Telnet source) {
        super(source);
    }
}
