package com.elrorio.inet.telnet;

/**
 * The host sent a subnegotiation for an option.
 */
public class DoSubOptionEvent extends TelnetOptionEvent {

    public DoSubOptionEvent(Telnet source, TelnetOption option) {
        super(source, option);
    }
}
