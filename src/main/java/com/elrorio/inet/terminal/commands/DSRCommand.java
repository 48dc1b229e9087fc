/*
 * Answers device status requests and builds outgoing ones. execute walks every parameter in order
 * and replies through the terminal. Code 5 sends a fixed reply, and code 6 hands off to the cursor
 * position report command. send puts the parameters, joined by semicolons, between a prefix and a
 * trailing n, and getInstance returns the one shared instance.
 */
package com.elrorio.inet.terminal.commands;

import com.elrorio.inet.terminal.Terminal;

public class DSRCommand implements ControlCommand{

    private static final DSRCommand instance;

    public static DSRCommand getInstance(){
        return instance;
    }

    public static final String CANONICAL_FORM = "";

    static {
        instance = new DSRCommand();
    }

    /**
     * Runs from the static block before strings is assigned, so it must not read strings.
     */
    private DSRCommand(){
    }

    public void execute(int[] params, Terminal terminal) {
        if (params == null){
            return;
        }
        for (int i = 0; i < params.length; i++) {
            executeCode(params[i], terminal);
        }
    }

    public void send(int[] params, Terminal terminal) {
        if (params == null || params.length == 0){
            terminal.send(CANONICAL_FORM);
            return;
        }
        // For params {5, 6} this builds the prefix followed by "5;6n".
        StringBuffer result = new StringBuffer(strings[0]);
        for (int i = 0; i < params.length; i++) {
            result.append(params[i]);
            if (i < params.length - 1){
                result.append(';');
            }
        }
        result.append('n');
        terminal.send(result.toString());
    }

    private void executeCode(int code, Terminal terminal) {
        switch (code){
            case 5: terminal.send(strings[1]); break;
            case 6: CPRCommand.getInstance().send(null, terminal);break;
        }
    }
    private static String[] strings = new String[]{
            "",
            ""
    };
}
