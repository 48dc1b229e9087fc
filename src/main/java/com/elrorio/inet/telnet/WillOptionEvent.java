package com.elrorio.inet.telnet;

/**
 * The host sent WILL for an option.
 */
public class WillOptionEvent extends TelnetOptionEvent {

    public WillOptionEvent(Telnet source, TelnetOption option) {
        super(source, option);
    }
}
