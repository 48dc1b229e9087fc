/*
 * Erases the screen by passing the last row and column to Screen.erase, the same call EDCommand
 * makes for code 0. Parameters are ignored in both directions, and send always emits the canonical
 * form.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EESCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "";
    private static final EESCommand instance;


    public static EESCommand getInstance(){
        return instance;
    }

    static {
        instance = new EESCommand();
    }

    private EESCommand(){
    }

    public void execute(int[] params, Terminal terminal) {
        Screen screen = terminal.getScreen();
        screen.erase(screen.getMaxRow(), screen.getMaxCol());
    }

    public void send(int[] params, Terminal terminal){
        terminal.send(CANONICAL_FORM);
    }
}
