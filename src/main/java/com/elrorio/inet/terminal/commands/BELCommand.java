package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * BEL (bell): this terminal has no bell; the character is taken off the stream.
 */
public class BELCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\u0007";
    private static final BELCommand instance = new BELCommand();

    public static BELCommand getInstance() {
        return instance;
    }

    private BELCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
