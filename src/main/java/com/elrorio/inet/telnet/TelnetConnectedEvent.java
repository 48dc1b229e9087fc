package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * The connection to the host is open.
 */
public class TelnetConnectedEvent extends EventObject {

    public TelnetConnectedEvent(Telnet source) {
        super(source);
    }
}
