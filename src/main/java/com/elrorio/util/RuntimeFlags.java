package com.elrorio.util;

/**
 * Flags read by the library at run time; false.
 */
public final class RuntimeFlags {

    public static boolean enabled = false;

    private RuntimeFlags() {
    }
}
