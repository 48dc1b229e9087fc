/*
 * Gathers the four VT52 commands into one shared set, registered once at class initialization and
 * reached only through getInstance.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.EELCommand;
import com.elrorio.inet.terminal.commands.EESCommand;
import com.elrorio.inet.terminal.commands.GMCommand;
import com.elrorio.inet.terminal.commands.RICommand;

/**
 * The VT52 command set.
 */
public class VT52Set extends CommandSet {

    private static final VT52Set instance = new VT52Set();

    public static VT52Set getInstance() {
        return instance;
    }

    private VT52Set() {
        register(EESCommand.CANONICAL_FORM, EESCommand.getInstance());
        register(EELCommand.CANONICAL_FORM, EELCommand.getInstance());
        register(GMCommand.CANONICAL_FORM, GMCommand.getInstance());
        // The same RICommand object that VT100Set registers.
        register(RICommand.CANONICAL_FORM, RICommand.getInstance());
    }
}
