package com.elrorio.inet.terminal;

/**
 * The US ASCII set: every character is shown as it is.
 */
public class USAscii extends CharacterSet {

    private static final USAscii instance = new USAscii();

    public static USAscii getInstance() {
        return instance;
    }

    private USAscii() {
    }

    public char encode(char ch) {
        return ch;
    }
}
