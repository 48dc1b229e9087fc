package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

/**
 * A control command: carried out on a terminal when the host sends it, or sent to the host.
 */
public interface ControlCommand {

    /**
     * Carries the command out on the terminal.
     *
     * @param params the numbers that came with the command; may be <code>null</code> or empty.
     */
    void execute(int[] params, Terminal terminal);

    /**
     * Sends the command with the given numbers to the host.
     */
    void send(int[] params, Terminal terminal);
}
