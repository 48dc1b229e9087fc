/*
 * Handles the cancel character: execute calls the terminal's breakSequence, and send writes the
 * single character to the host.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * CAN (cancel), and SUB: drops the control sequence being received.
 */
public class CANCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\u0018";
    private static final CANCommand instance = new CANCommand();

    public static CANCommand getInstance() {
        return instance;
    }

    private CANCommand() {
    }

    public void execute(int[] params, Terminal terminal) {
        // params are ignored, and neither the cursor nor any cell is touched here.
        terminal.breakSequence();
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
