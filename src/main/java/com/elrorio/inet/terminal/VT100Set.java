/*
 * Gathers the VT100 control commands into one shared command set. The private constructor runs
 * once, when the class is first initialized, and passes fourteen commands to register, each with
 * its CANONICAL_FORM and its singleton. Callers reach the set only through getInstance, so they
 * all share the same registrations.
 */
package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.commands.DSRCommand;
import com.elrorio.inet.terminal.commands.EDCommand;
import com.elrorio.inet.terminal.commands.ELCommand;
import com.elrorio.inet.terminal.commands.HTSCommand;
import com.elrorio.inet.terminal.commands.INDCommand;
import com.elrorio.inet.terminal.commands.NELCommand;
import com.elrorio.inet.terminal.commands.RICommand;
import com.elrorio.inet.terminal.commands.RMCommand;
import com.elrorio.inet.terminal.commands.SCSG00Command;
import com.elrorio.inet.terminal.commands.SCSG0BCommand;
import com.elrorio.inet.terminal.commands.SCSG10Command;
import com.elrorio.inet.terminal.commands.SCSG1BCommand;
import com.elrorio.inet.terminal.commands.SMCommand;
import com.elrorio.inet.terminal.commands.TBCCommand;

/**
 * The VT100 command set.
 */
public class VT100Set extends CommandSet {

    /**
     * Built eagerly during class initialization, so every registration below has run before
     * getInstance can first return.
     */
    private static final VT100Set instance = new VT100Set();

    public static VT100Set getInstance() {
        return instance;
    }

    /**
     * Private so that the static instance is the only set; each command class is initialized here
     * through its own getInstance.
     */
    private VT100Set() {
        register(DSRCommand.CANONICAL_FORM, DSRCommand.getInstance());
        register(EDCommand.CANONICAL_FORM, EDCommand.getInstance());
        register(ELCommand.CANONICAL_FORM, ELCommand.getInstance());
        register(HTSCommand.CANONICAL_FORM, HTSCommand.getInstance());
        register(INDCommand.CANONICAL_FORM, INDCommand.getInstance());
        register(NELCommand.CANONICAL_FORM, NELCommand.getInstance());
        // The same RICommand object that VT52Set registers, so the two sets share it.
        register(RICommand.CANONICAL_FORM, RICommand.getInstance());
        register(RMCommand.CANONICAL_FORM, RMCommand.getInstance());
        register(SMCommand.CANONICAL_FORM, SMCommand.getInstance());
        register(TBCCommand.CANONICAL_FORM, TBCCommand.getInstance());
        register(SCSG00Command.CANONICAL_FORM, SCSG00Command.getInstance());
        register(SCSG0BCommand.CANONICAL_FORM, SCSG0BCommand.getInstance());
        register(SCSG10Command.CANONICAL_FORM, SCSG10Command.getInstance());
        register(SCSG1BCommand.CANONICAL_FORM, SCSG1BCommand.getInstance());
    }
}
