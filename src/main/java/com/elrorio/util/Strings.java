package com.elrorio.util;

import java.util.StringTokenizer;

/**
 * String helpers.
 */
public final class Strings {

    private Strings() {
    }

    /**
     * Splits the text at any of the delimiter characters, as StringTokenizer does.
     *
     * @param returnDelimiters whether the delimiters are parts of their own
     */
    public static String[] split(String text, String delimiters, boolean returnDelimiters) {
        StringTokenizer tokenizer = new StringTokenizer(text, delimiters, returnDelimiters);
        String[] parts = new String[tokenizer.countTokens()];
        for (int i = 0; i < parts.length; i++) {
            parts[i] = tokenizer.nextToken();
        }
        return parts;
    }
}
