/*
 * Switches the terminal's active character set to the shared SpecialGraphic set, whatever
 * parameters arrive, and send only emits the canonical form. Nothing here keeps or restores the
 * previous set.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.SpecialGraphic;
import com.elrorio.inet.terminal.Terminal;

public class GMCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "";
    private static final GMCommand instance;

    public static GMCommand getInstance() {
        return instance;
    }

    static {
        instance = new GMCommand();
    }

    private GMCommand(){
    }

    public void execute(int[] params, Terminal terminal){
        terminal.setCharSet(SpecialGraphic.getInstance());
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

}
