package com.elrorio.inet.terminal.events;

import com.elrorio.inet.terminal.TerminalListener;

/**
 * A character was printed into the cell at the given row and column.
 */
public class CellEvent extends TerminalEvent {

    private final int row;
    private final int column;

    public CellEvent(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }

    public void accept(TerminalListener listener) {
        listener.onCellEvent(this);
    }
}
