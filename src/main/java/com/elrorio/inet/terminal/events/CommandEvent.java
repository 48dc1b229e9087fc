package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * A command arrived: its canonical form and its text as it came from the host.
 */
public class CommandEvent extends TerminalEvent {

    private final String command;
    private final String text;

    public CommandEvent(String command, String text) {
        this.command = command;
        this.text = text;
    }

    public String getCommand() {
        return command;
    }

    public String getText() {
        return text;
    }

    public void accept(TerminalListener listener) {
        listener.onCommandEvent(this);
    }
}
