/*
 * Matches whole strings against a glob pattern in which a star stands for any run of characters,
 * including none, a question mark for exactly one, and every other character for itself, compared
 * case-sensitively. matches starts the recursive matchFrom at the start of both strings; it
 * consumes them in step and, at a star, tries candidate end points in turn, backtracking when a
 * later part fails.
 */
package com.elrorio.util;

import java.io.Serializable;

public final class WildcardPattern implements Serializable {

    public final static char STAR_CHAR = '*';
    public final static String STAR = "*";
    public final static char QUESTION_CHAR = '?';
    public final static String QUESTION = "?";

    /**
     * Plain substring test for either wildcard, with no escaping; a null argument throws
     * NullPointerException.
     */
    public static boolean hasWildcard(String string) {
        return string.indexOf(STAR) > -1 || string.indexOf(QUESTION) > -1;
    }

    private String pattern;

    public WildcardPattern(String pattern) {
        Preconditions.checkNotEmpty(pattern);
        this.pattern = pattern;
    }

    public String getPattern() {
        return pattern;
    }

    public boolean matches(String input) {
        Preconditions.checkNotNull(input);
        return matchFrom(input, 0, pattern, 0);
    }

    private boolean matchFrom(String input, int currentInput, String pattern, int currentPattern) {
        // Pattern used up: a match only if the input is used up too.
        if (currentPattern >= pattern.length()) {
            return currentInput >= input.length();
        }
        if (currentInput >= input.length()) {
            // input exhausted: only a star may still match the empty rest
            return pattern.charAt(currentPattern) == STAR_CHAR
                    && matchFrom(input, currentInput, pattern, currentPattern + 1);
        }

        char currentChar = pattern.charAt(currentPattern);
        switch (currentChar) {
            case STAR_CHAR:
                currentPattern++;
                // A trailing star absorbs the rest of the input.
                if (currentPattern >= pattern.length()) {
                    return true;
                }

                // try every position where the character following the star occurs
                char nextPatternChar = pattern.charAt(currentPattern);
                if (nextPatternChar == STAR_CHAR || nextPatternChar == QUESTION_CHAR) {
                    // a wildcard follows: the star may end before any position
                    for (int offset = currentInput; offset <= input.length(); offset++) {
                        if (matchFrom(input, offset, pattern, currentPattern)) {
                            return true;
                        }
                    }
                    return false;
                }
                // Only offsets holding the literal after the star can succeed, and the recursion
                // checks it again; for pattern a*c on abcbc the c at index 2 leaves bc unmatched,
                // and the c at index 4 matches.
                for (int offset = input.indexOf(nextPatternChar, currentInput); offset != -1; offset = input.indexOf(nextPatternChar, offset + 1)) {
                    if (matchFrom(input, offset, pattern, currentPattern)) {
                        return true;
                    }
                }

                return false;
            case QUESTION_CHAR:
                // The check above guarantees one input character is left for the question mark to
                // consume.
                currentInput++;
                currentPattern++;
                return matchFrom(input, currentInput, pattern, currentPattern);
            default:
                if (currentChar == input.charAt(currentInput)) {
                    currentInput++;
                    currentPattern++;
                    return matchFrom(input, currentInput, pattern, currentPattern);
                }
                return false;
        }
    }

    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (other == null) {
            return false;
        }
        if (getClass() != other.getClass()) {
            return false;
        }
        WildcardPattern asWildcardPattern = (WildcardPattern) other;
        return pattern.equals(asWildcardPattern.pattern);
    }

    public int hashCode() {
        return pattern.hashCode();
    }

    public String toString() {
        return pattern;
    }
}
