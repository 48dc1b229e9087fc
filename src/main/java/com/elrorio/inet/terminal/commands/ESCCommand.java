/*
 * Handles the escape character: execute calls the terminal's newSequence, and send writes the
 * single character to the host.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * ESC (escape): begins a control sequence.
 */
public class ESCCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\u001b";
    private static final ESCCommand instance = new ESCCommand();

    public static ESCCommand getInstance() {
        return instance;
    }

    private ESCCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        // params are ignored, and the screen and cursor stay unchanged.
        terminal.newSequence();
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
