package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * LF (line feed): moves the cursor down a row, scrolling at the bottom, and in new line mode
 * to the first column too.
 */
public class LFCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\n";
    private static final LFCommand instance = new LFCommand();

    public static LFCommand getInstance() {
        return instance;
    }

    private LFCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        terminal.getScreen().getCursor().scrollUp();
        if (terminal.isLNMMode()) {
            terminal.getScreen().getCursor().moveHome();
        }
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
