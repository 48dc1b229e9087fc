package com.elrorio.inet.terminal;

/**
 * The VT100 special graphics set: the characters 0x5F to 0x7E are shown as line-drawing
 * and other symbols, the others as they are.
 */
public class SpecialGraphic extends CharacterSet {

    private static final String GRAPHICS = " ◆▒␉␌␍␊°±␤␋┘┐┌└┼⎺⎻─⎼⎽├┤┴┬│≤≥π≠£·";

    private static final SpecialGraphic instance = new SpecialGraphic();

    public static SpecialGraphic getInstance() {
        return instance;
    }

    private SpecialGraphic() {
    }

    public char encode(char ch) {
        return ch >= 0x5F && ch <= 0x7E ? GRAPHICS.charAt(ch - 0x5F) : ch;
    }
}
