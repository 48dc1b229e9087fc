package com.elrorio.inet.telnet;

import java.util.EventObject;

/**
 * An abstract superclass for the events that carry a {@link TelnetOption}.
 */
public abstract class TelnetOptionEvent extends EventObject {

    private final TelnetOption option;

    protected TelnetOptionEvent(Telnet source, TelnetOption option) {
        super(source);
        this.option = option;
    }

    public TelnetOption getOption() {
        return option;
    }
}
