/*
 * Provides empty handlers for the three terminal event kinds, so a subclass overrides only those
 * it needs. When registered as an Observer, update checks its arguments and hands each
 * TerminalEvent to that event's accept method with this adapter.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;
import com.elrorio.inet.terminal.events.TerminalEvent;

import java.util.Observable;

public class TerminalAdapter implements TerminalListener {

    private static final String[] MESSAGES = {
            decode(""),
            decode("")
    };

    public void onExceptionEvent(ExceptionEvent e) {
    }

    public void onCellEvent(CellEvent e) {
    }

    public void onCommandEvent(CommandEvent e) {
    }

    public void update(Observable o, Object arg) {
        if (o == null) throw new NullPointerException(MESSAGES[1]);
        if (arg == null) throw new NullPointerException(MESSAGES[1]);
        // Any argument that is not a TerminalEvent is rejected, so register this only on
        // observables that notify with TerminalEvent, as Terminal's fireEvent does.
        if (!(arg instanceof TerminalEvent)) throw new IllegalArgumentException(MESSAGES[0]);
        TerminalEvent evt = (TerminalEvent) arg;
        evt.accept(this);
    }

    /**
     * Restores a string stored in its scrambled form.
     */
    private static String decode(String s) {
        char[] chars = s.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            int key;
            // The key cycles by position modulo five; for example index 7 gives 7 % 5 = 2, key 36.
            switch (i % 5) {
                case 0:
                    key = 66;
                    break;
                case 1:
                    key = 101;
                    break;
                case 2:
                    key = 36;
                    break;
                case 3:
                    key = 94;
                    break;
                default:
                    key = 121;
                    break;
            }
            chars[i] = (char) (chars[i] ^ key);
        }
        // Interning returns one shared instance for equal decoded strings.
        return new String(chars).intern();
    }

}
