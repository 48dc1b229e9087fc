package com.elrorio.inet.terminal;

import com.elrorio.inet.terminal.events.CellEvent;
import com.elrorio.inet.terminal.events.CommandEvent;
import com.elrorio.inet.terminal.events.ExceptionEvent;

import java.util.Observer;

/**
 * An observer of a {@link Terminal}, told of each kind of event by its own method.
 */
public interface TerminalListener extends Observer {

    void onExceptionEvent(ExceptionEvent e);

    void onCellEvent(CellEvent e);

    void onCommandEvent(CommandEvent e);
}
