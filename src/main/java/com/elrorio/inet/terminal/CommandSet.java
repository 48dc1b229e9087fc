package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.BELCommand;
import com.elrorio.inet.terminal.commands.BSCommand;
import com.elrorio.inet.terminal.commands.CANCommand;
import com.elrorio.inet.terminal.commands.CRCommand;
import com.elrorio.inet.terminal.commands.ControlCommand;
import com.elrorio.inet.terminal.commands.ESCCommand;
import com.elrorio.inet.terminal.commands.HTCommand;
import com.elrorio.inet.terminal.commands.LFCommand;
import com.elrorio.inet.terminal.commands.SICommand;
import com.elrorio.inet.terminal.commands.SOCommand;

import java.util.HashMap;
import java.util.Map;

/**
 * The commands a terminal knows, by their canonical form. The control characters are common to
 * every set; a form the set does not hold gets a command that does nothing.
 */
public abstract class CommandSet {

    private static final ControlCommand IGNORED = new ControlCommand() {
        public void execute(int[] params, Terminal terminal) {
        }

        public void send(int[] params, Terminal terminal) {
        }
    };

    private final Map<String, ControlCommand> commands = new HashMap<String, ControlCommand>();

    protected CommandSet() {
        register(BELCommand.CANONICAL_FORM, BELCommand.getInstance());
        register(BSCommand.CANONICAL_FORM, BSCommand.getInstance());
        register(HTCommand.CANONICAL_FORM, HTCommand.getInstance());
        register(LFCommand.CANONICAL_FORM, LFCommand.getInstance());
        register(CRCommand.CANONICAL_FORM, CRCommand.getInstance());
        register(SOCommand.CANONICAL_FORM, SOCommand.getInstance());
        register(SICommand.CANONICAL_FORM, SICommand.getInstance());
        register(CANCommand.CANONICAL_FORM, CANCommand.getInstance());
        register("\u001a", CANCommand.getInstance()); // SUB cancels like CAN
        register(ESCCommand.CANONICAL_FORM, ESCCommand.getInstance());
    }

    protected void register(String canonicalForm, ControlCommand command) {
        commands.put(canonicalForm, command);
    }

    /**
     * Tells whether the character is a control character (C0 or DEL), never printed.
     */
    public boolean isControlChar(char ch) {
        return ch < ' ' || ch == 127;
    }

    /**
     * Returns the command of the canonical form, or one that does nothing; never <code>null</code>.
     */
    public ControlCommand getCommand(String canonicalForm) {
        ControlCommand command = commands.get(canonicalForm);
        return command != null ? command : IGNORED;
    }
}
