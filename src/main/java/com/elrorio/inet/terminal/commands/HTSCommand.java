/*
 * Marks the cell under the cursor as a tab stop, the flag HTCommand's loop checks when it
 * advances. Parameters are ignored, and send only emits the canonical form.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class HTSCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "";

    private static final HTSCommand instance;

    public static HTSCommand getInstance(){
        return instance;
    }

    static {
        instance = new HTSCommand();
    }

    private HTSCommand(){
    }

    public void execute(int[] params, Terminal terminal) {
        //set tab stop at the cursor's cell
        terminal.getScreen().getCursor().getCell().setTabstop(true);
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
