/*
 * Asks the cursor to scroll down, the opposite direction of INDCommand's scrollUp, and ignores
 * parameters. send emits only the canonical form. The static block creates a single instance, and
 * getInstance hands it out.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Screen.Cursor;
import com.elrorio.inet.terminal.Terminal;

public class RICommand implements ControlCommand { //RI

    /** Read by RM, SM and TBC; 0 at start. */
    public static int counter;

    public static final String CANONICAL_FORM = "";
    private static final RICommand instance;

    public static RICommand getInstance() {
        return instance;
    }

    static {
        instance = new RICommand();
    }

    private RICommand(){
    }

    public void execute(int[] params, Terminal terminal) {
        Screen screen = terminal.getScreen();
        Cursor cursor = screen.getCursor();
        cursor.scrollDown();
    }

    public void send(int[] params, Terminal terminal)  {
        terminal.send(CANONICAL_FORM);
    }


}
