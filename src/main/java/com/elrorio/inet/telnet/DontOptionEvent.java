package com.elrorio.inet.telnet;

/**
 * The host sent DONT for an option.
 */
public class DontOptionEvent extends TelnetOptionEvent {

    public DontOptionEvent(Telnet source, TelnetOption option) {
        super(source, option);
    }
}
