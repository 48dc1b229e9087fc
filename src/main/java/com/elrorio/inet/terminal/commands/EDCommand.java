/*
 * Erases parts of the screen for each code given and builds the matching outgoing sequence. Each
 * code maps to one Screen.erase call: 0 passes the last row and column, 1 passes row 1, column 1,
 * and 2 uses the no-argument erase. send writes a prefix, the semicolon-joined codes and a closing
 * J.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Screen;
import com.elrorio.inet.terminal.Terminal;

public class EDCommand implements ControlCommand {

    private static final EDCommand instance;

    public static final String CANONICAL_FORM = "";
    public static EDCommand getInstance(){
        return instance;
    }

    static {
        instance = new EDCommand();
    }

    private EDCommand(){
    }

    public void execute(int[] params, Terminal terminal){
        // Null or empty parameters are treated as code 0.
        if (params == null || params.length == 0){
            eraseScreen(0, terminal);
            return;
        }
        for (int i = 0; i < params.length; i++) {
            eraseScreen(params[i], terminal);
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
        result.append('J');
        terminal.send(result.toString());
    }

    private void eraseScreen(int code, Terminal terminal) {
        Screen screen = terminal.getScreen();
        // Unknown codes do nothing, and several codes, such as {0, 2}, run one after another in
        // the given order.
        switch(code) {
            case 0:
                screen.erase(screen.getMaxRow(), screen.getMaxCol());
                break;
            case 1:
                screen.erase(1, 1);
                break;
            case 2:
                screen.erase();
        }
    }
    private static String prefix = "";
}
