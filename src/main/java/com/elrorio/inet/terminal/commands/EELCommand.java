/*
 * Erases from the cursor's column to the last column of the screen and ignores any parameters.
 * send only emits the canonical form. Both the effect and the encoding are fixed, unlike
 * ELCommand, which picks the range by code.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EELCommand implements ControlCommand { 

    public static final String CANONICAL_FORM = "";
    private static final EELCommand instance;

    public static EELCommand getInstance() {
        return instance;
    }

    static {
        instance = new EELCommand();
    }

    private EELCommand(){
    }


    public void execute(int[] params, Terminal terminal) {
        Screen screen = terminal.getScreen();
        screen.eraseLine(screen.getCursor().column(), screen.getMaxCol());
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
