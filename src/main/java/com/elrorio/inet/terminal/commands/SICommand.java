package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * SI (shift in): prints with the G0 character set.
 */
public class SICommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\u000f";
    private static final SICommand instance = new SICommand();

    public static SICommand getInstance() {
        return instance;
    }

    private SICommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        terminal.setCharSet(terminal.getG0());
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
