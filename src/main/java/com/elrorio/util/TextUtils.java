package com.elrorio.util;

/**
 * Checks on text.
 */
public final class TextUtils {

    private TextUtils() {
    }

    /**
     * Returns whether the text holds at least one character.
     */
    public static boolean isNotEmpty(String text) {
        return text != null && text.length() > 0;
    }
}
