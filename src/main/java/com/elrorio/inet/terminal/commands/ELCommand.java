/*
 * Erases parts of the cursor's line chosen by numeric codes and treats missing parameters as code
 * 0. Outgoing requests are encoded as a prefix, the semicolon-joined codes and a closing K. Each
 * range is a column pair handed to Screen.eraseLine and is read fresh from the cursor for every
 * code.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class ELCommand implements ControlCommand {

    public static final String CANONICAL_FORM = "";
    private static final ELCommand instance;

    public static ELCommand getInstance(){
        return instance;
    }

    static {
        instance = new ELCommand();
    }

    private ELCommand(){
    }

    public void execute(int[] params, Terminal terminal) {
        if (params == null || params.length == 0){
            eraseLine(0, terminal);
            return;
        }
        for (int i = 0; i < params.length; i++) {
            eraseLine(params[i], terminal);
        }
    }

    public void send(int[] params, Terminal terminal){
        if (params == null || params.length == 0){
            terminal.send(CANONICAL_FORM);
            return;
        }
        StringBuffer result = new StringBuffer(prefix);
        for (int i = 0; i < params.length; i++) {
            result.append(params[i]);
            if (i < params.length - 1){
                result.append(';');
            }
        }
        result.append('K');
        terminal.send(result.toString());
    }

    private void eraseLine(int code, Terminal terminal) {
        Screen screen = terminal.getScreen();
        // Columns start at 1 here. With the cursor at column 10 and 80 columns, code 0 erases 10
        // to 80, code 1 erases 1 to 10 and code 2 erases 1 to 80. Other codes do nothing.
        int currentStartCol = screen.getCursor().column();
        int maxCol = screen.getMaxCol();
        switch(code) {
            case 0: screen.eraseLine(currentStartCol, maxCol); break;
            case 1: screen.eraseLine(1, currentStartCol); break;
            case 2: screen.eraseLine(1, maxCol);
        }
    }

    private static String prefix = "";
}
