package com.elrorio.inet.terminal;

/**
 * One character place of a {@link Screen}: its character, attributes and whether a tab stop is set there.
 */
public class Cell {

    private char value = ' ';
    private CellAttributes attributes = CellAttributes.getInstance();
    private boolean tabstop;

    Cell() {
    }

    Cell(Cell cell) {
        value = cell.value;
        attributes = cell.attributes;
        tabstop = cell.tabstop;
    }

    public char getValue() {
        return value;
    }

    public void setValue(char value) {
        this.value = value;
    }

    public void setAttributes(CellAttributes attributes) {
        this.attributes = attributes;
    }

    public boolean isTabstop() {
        return tabstop;
    }

    public void setTabstop(boolean tabstop) {
        this.tabstop = tabstop;
    }

    /**
     * Blanks the character and its attributes; the tab stop stays.
     */
    void erase() {
        value = ' ';
        attributes = CellAttributes.getInstance();
    }
}
