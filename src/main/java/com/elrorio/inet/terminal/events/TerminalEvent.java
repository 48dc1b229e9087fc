package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * An event of a terminal, handed to its listener's method for its kind.
 */
public abstract class TerminalEvent {

    public abstract void accept(TerminalListener listener);
}
