/*
 * Handles carriage return: execute puts the cursor in column 1, and send writes the single
 * character to the host.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * CR (carriage return): moves the cursor to the first column.
 */
public class CRCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\r";
    private static final CRCommand instance = new CRCommand();

    public static CRCommand getInstance() {
        return instance;
    }

    private CRCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        // Only the column changes and the row stays, so CR alone never scrolls; followed by LF it
        // starts the next line.
        terminal.getScreen().getCursor().moveHome();
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
