package com.elrorio.util;

/**
 * The library's licence check, asked by its main classes at construction.
 * No licence is installed in this tree, so the check always refuses.
 */
public class StartupCheck {

    public boolean passed() {
        return false;
    }

    public String getMessage() {
        return "No licence is installed.";
    }
}
