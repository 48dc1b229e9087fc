package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * SO (shift out): prints with the G1 character set.
 */
public class SOCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\u000e";
    private static final SOCommand instance = new SOCommand();

    public static SOCommand getInstance() {
        return instance;
    }

    private SOCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        terminal.setCharSet(terminal.getG1());
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
