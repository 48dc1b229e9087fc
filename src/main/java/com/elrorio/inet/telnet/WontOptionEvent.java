package com.elrorio.inet.telnet;

/**
 * The host sent WONT for an option.
 */
public class WontOptionEvent extends TelnetOptionEvent {

    public WontOptionEvent(Telnet source, TelnetOption option) {
        super(source, option);
    }
}
