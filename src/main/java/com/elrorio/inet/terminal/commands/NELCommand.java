/*
 * Calls scrollUp and then moveHome on the cursor and ignores parameters. send emits only the
 * canonical form.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Screen.Cursor;
import com.elrorio.inet.terminal.Terminal;

public class NELCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "";
    private static final NELCommand instance;

    public static NELCommand getInstance() {
        return instance;
    }

    static {
        instance = new NELCommand();
    }

    private NELCommand(){
    }

    public void execute(int[] params, Terminal terminal){
        Screen screen = terminal.getScreen();
        Cursor cursor = screen.getCursor();
        // The scroll runs before moveHome, so the home move acts on the cursor position the scroll
        // left behind.
        cursor.scrollUp();
        cursor.moveHome();
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }

}
