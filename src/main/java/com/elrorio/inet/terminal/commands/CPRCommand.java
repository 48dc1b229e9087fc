package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

/**
 * CPR (cursor position report), the terminal's answer to a DSR 6: ESC [ row ; column R.
 */
public class CPRCommand implements ControlCommand {

    private static final CPRCommand instance = new CPRCommand();

    public static CPRCommand getInstance() {
        return instance;
    }

    private CPRCommand() {
    }

    /**
     * A report is for the host; the terminal does nothing on one.
     */
    public void execute(int[] params, Terminal terminal) {
    }

    /**
     * Sends the given row and column, or without them the cursor's.
     */
    public void send(int[] params, Terminal terminal) {
        if (params == null || params.length < 2) {
            Screen.Cursor cursor = terminal.getScreen().getCursor();
            params = new int[]{cursor.row(), cursor.column()};
        }
        terminal.send("\u001b[" + params[0] + ';' + params[1] + 'R');
    }
}
