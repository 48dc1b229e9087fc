package com.elrorio.inet.telnet;

/**
 * The host sent DO for an option.
 */
public class DoOptionEvent extends TelnetOptionEvent {

    public DoOptionEvent(Telnet source, TelnetOption option) {
        super(source, option);
    }
}
