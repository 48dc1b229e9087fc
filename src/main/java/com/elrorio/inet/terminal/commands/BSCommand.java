/*
 * Handles backspace: execute moves the terminal's cursor one column left, and send writes the
 * single character to the host.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * BS (backspace): moves the cursor a column left, stopping at the first.
 */
public class BSCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\b";
    private static final BSCommand instance = new BSCommand();

    public static BSCommand getInstance() {
        return instance;
    }

    private BSCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        // moveLeft clamps at column 1, so a backspace there does nothing and never wraps to the
        // previous row.
        terminal.getScreen().getCursor().moveLeft(1);
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
