/*
 * Advances the cursor to the next tab stop, or stops at the last column when no stop lies ahead.
 * Stops are flags on screen cells, set by HTSCommand. The canonical form is a single tab
 * character.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Screen.Cursor;
import com.elrorio.inet.terminal.Terminal;

public class HTCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "\t";
    private static final HTCommand instance = new HTCommand();

    public static HTCommand getInstance(){
        return instance;
    }

    private HTCommand(){
    }

    public void execute(int[] params, Terminal terminal) {
        Screen screen = terminal.getScreen();
        Cursor cursor = screen.getCursor();
        // Moving once before the check lets a tab from a cell that already holds a stop reach the
        // next one. At column 3 with a stop at 9, the cursor ends on 9.
        cursor.moveRight(1);
        while (!atStopOrEnd(cursor, screen.getMaxCol())){
            cursor.moveRight(1);
        }
    }

    private boolean atStopOrEnd(Cursor cursor, int maxCol) {
        return cursor.column() == maxCol || cursor.getCell().isTabstop();
    }

    public void send(int[] params, Terminal terminal) {
        terminal.send(CANONICAL_FORM);
    }
}
