/*
 * Checks that the filter made by PatternFilterFactory matches whole names with '*' and '?', and
 * that AcceptAllFilter accepts any name.
 */
package com.elrorio.util.filter;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class PatternFilterFactoryTest {

    @Test
    void filtersNamesAsFtpFtpsAndFxpMakeThem() {
        FilterFactory factory = new PatternFilterFactory();
        // '?' stands for exactly one character, so "txt" fits "t?t".
        FileNameFilter filter = factory.create("*.t?t");
        assertTrue(filter.accept("notes.txt"));
        assertFalse(filter.accept("notes.txt.bak"));
        assertFalse(filter.accept("image.png"));
        // Accepts a name that the pattern filter rejected.
        assertTrue(new AcceptAllFilter().accept("image.png"));
    }
}
