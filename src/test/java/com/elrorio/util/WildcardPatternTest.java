package com.elrorio.util;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/**
 * Checks WildcardPattern matching of a whole name, with '*' for any run of characters and '?' for
 * exactly one.
 */
class WildcardPatternTest {

    @Test
    void matchesStarsAndQuestionMarks() {
        WildcardPattern pattern = new WildcardPattern("*.tx?");
        assertTrue(pattern.matches("notes.txt"));
        // The star can match nothing, so ".txt" fits "*.tx?".
        assertTrue(pattern.matches(".txt"));
        // The pattern must cover the whole name, so a trailing ".bak" fails.
        assertFalse(pattern.matches("notes.txt.bak"));
        assertFalse(pattern.matches("notes.tx"));
    }

    @Test
    void starFollowedByAWildcardMatchesAnyRun() {
        assertTrue(new WildcardPattern("a*?").matches("abc"));
        assertTrue(new WildcardPattern("a**c").matches("abc"));
        // '?' needs one character after the "a", so the single "a" fails.
        assertFalse(new WildcardPattern("a*?").matches("a"));
    }
}
