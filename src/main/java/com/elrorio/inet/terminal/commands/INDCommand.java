/*
 * Asks the cursor to scroll up, with no home move and no parameters used, and send emits only the
 * canonical form. NELCommand makes the same scrollUp call but then also moves home.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Screen.Cursor;
import com.elrorio.inet.terminal.Terminal;

public class INDCommand implements ControlCommand {

    private static final INDCommand instance;

    public static INDCommand getInstance(){
        return instance;
    }

    public static final String CANONICAL_FORM = "";


    static {
        instance = new INDCommand();
    }

    private INDCommand(){
    }

    public void execute(int[] params, Terminal terminal) {
        Screen screen = terminal.getScreen();
        Cursor cursor = screen.getCursor();
        cursor.scrollUp();
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

}
